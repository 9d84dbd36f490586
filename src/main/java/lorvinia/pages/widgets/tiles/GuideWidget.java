/*
 * A map tile that fills the mover interface without ever moving: its forces are zero, isMoving is
 * false, and it ignores drift sand and routing. It only keeps an image name and an on/off flag,
 * which are set and read through plain accessors.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;

import lorvinia.models.MovableWidget;
import lorvinia.pages.models.MapData;

public class GuideWidget extends AnimationTileWidget implements MovableWidget {
	private String name;
	private boolean on;

	public GuideWidget(TiledMapTile tile) {
		super(tile);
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
	public void setInDriftSand(SandDriftWidget widget, boolean isIn) {
	}

	@Override
	public void setRouting(Polyline polyline, MapObject mapObject, MapData mapData) {
	}

	public final void setImageName(String name) {
		this.name = name;
	}
	
	public final String getImageName() {
		return name;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	public boolean isOn() {
		return on;
	}
}
