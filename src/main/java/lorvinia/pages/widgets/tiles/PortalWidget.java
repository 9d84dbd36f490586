/*
 * A portal tile whose body is a kinematic chain built from its collision polygon. It never moves
 * or takes a route, and carries only an entry flag that other code sets and reads.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.utils.box2d.Box2dWorld;

/**
 * 传送门
 */
public class PortalWidget extends AnimationTileWidget implements MovableWidget {

	/**
	 * Plain flag set through setEntry; nothing in this class reads it besides isEntry.
	 */
	boolean entry;
	
	public PortalWidget(TiledMapTile mapTile) {
		super(mapTile);
	}
	
	@Override
	protected Body onCreateBody(Collision collision) {
		// Unlike the default body, this uses a chain of the polygon's edges, so only the outline
		// can collide. The result is stored in the field and also returned.
		body = Box2dWorld.createChainBody(collision.getPolygon(), BodyDef.BodyType.KinematicBody, 0, 0);
		return body;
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

	public void setEntry(boolean entry) {
		this.entry = entry;
	}
	
	public boolean isEntry() {
		return entry;
	}
	
}
