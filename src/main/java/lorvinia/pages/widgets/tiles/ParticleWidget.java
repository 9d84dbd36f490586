/*
 * A mapless widget that plays a particle effect through its skin and marks itself for removal once
 * the effect ends. It never moves, ignores drift sand and routes, and its doAction always returns
 * false.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;

import lorvinia.models.MovableWidget;
import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.tiles.skins.ParticleTileSkin;

public class ParticleWidget extends TileWidget implements MovableWidget {

	public ParticleWidget(String path) {
		super((TiledMapTile) null);
		// The anonymous skin links the end of the effect to this widget's removal.
		skin = new ParticleTileSkin(path) {
			@Override
			protected void onAnimationFinished() {
				ParticleWidget.this.shouldRemove(true);
			}
		};
		// The widget takes its size from the skin, since there is no map tile to size it.
		setSize(skin.getWidth(), skin.getHeight());
	}

	@Override
	public float getForceX(float delta) {
		return 0;
	}

	@Override
	public float getForceY(float delta) {
		return 0;
	}

	@Override
	public boolean isMoving() {
		return false;
	}

	@Override
	public void setInDriftSand(SandDriftWidget sandDriftWidget, boolean inSand) {
		//沙土
	}

	@Override
	public void setRouting(Polyline polyline, MapObject routing, MapData mapData) {
		
	}
	
	@Override
	public boolean doAction(Rectangle viewBounds) {
		return false;
	}

}
