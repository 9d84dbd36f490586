/*
 * A mapless widget that plays one PsdAnimation through an AnimateTileSkin and marks itself for
 * removal when the animation finishes. It never moves and ignores drift sand and routes.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;

import lorvinia.models.MovableWidget;
import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.tiles.skins.AnimateTileSkin;
import lorvinia.utils.PsdAnimation;

public class PsdAnimateWidget extends TileWidget implements MovableWidget {

	public PsdAnimateWidget(PsdAnimation animation) {
		super((TiledMapTile) null);
		// The skin's finish callback is what removes this widget, so the animation's own end sets
		// its lifetime.
		skin = new AnimateTileSkin(animation) {
			@Override
			protected void onAnimationFinished(PsdAnimation drawing) {
				PsdAnimateWidget.this.shouldRemove(true);
			}
		};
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
		// Always false, unlike obstacles whose routes or stones keep them acting.
		return false;
	}

}
