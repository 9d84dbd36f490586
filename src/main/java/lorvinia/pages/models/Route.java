/*
 * Drives an actor along a polyline's vertices, each snapped down to the tile grid, pausing for
 * routeDelay after each new target is picked. When both axes have stopped, isMoving calls
 * updateWaypoint, which picks the next vertex, wraps to the first after the last, and sets
 * per-axis speeds so both axes arrive together. getForceX and getForceY then return each frame's
 * displacement and record it in lastMove. setTemp can replace the target with a point off the
 * route.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Route {

	private static final float MIN_DISTANCE = 3f;
	protected static final Rectangle tempRect = new Rectangle();

	protected float delay;

	private boolean movX, movY;
	private float sourceSpeed = 100f;

	private Vector2 speed = new Vector2();
	private Vector2 waypoint = new Vector2();
	private Vector2 lastMove = new Vector2();

	/**
	 * Index of the vertex pair now targeted. The constructor sets it to 0, so the first
	 * updateWaypoint targets the second vertex.
	 */
	private int wayIndex = -1;

	private boolean enable = true;

	protected Polyline polyline;

	private MapData mapData;

	protected float routeDelay;

	public Route() {
	}

	public Route(Polyline polyline, MapObject object, MapData mapData, float speed, float delay) {
		this.polyline = polyline;
		this.mapData = mapData;
		sourceSpeed = speed;
		this.routeDelay = delay;
		// A routeDelay property on the map object, stored as text, overrides the delay argument.
		if (object != null && object.getProperties().containsKey("routeDelay")) {
			String string = object.getProperties().get("routeDelay", String.class);

			if (string != null) {
				routeDelay = Float.parseFloat(string);
			}
		}
		wayIndex = 0;
	}

	/** Advances to the next waypoint of the route (snapped to the tile grid) and computes the speed to reach it. */
	public final void updateWaypoint(Actor actor) {
		if (polyline != null) {
			wayIndex++;

			final float[] vs = polyline.getTransformedVertices();

			// Example: four vertices give indices 0 to 3, and moving past 3 wraps back to 0.
			if (wayIndex > vs.length / 2 - 1) {
				wayIndex = 0;
			}

			// Example: tile width 32 and vertex x 100 give column 3 and waypoint x 96.
			final int x = (int) (vs[wayIndex * 2] / mapData.getTileWidth());
			final int y = (int) (vs[wayIndex * 2 + 1] / mapData.getTileHeight());

			float wx = mapData.getTileWidth() * x;
			float wy = mapData.getTileHeight() * y;

			waypoint.set(wx, wy);

			float distanceX = Math.abs(actor.getX() - wx);
			float distanceY = Math.abs(actor.getY() - wy);

			// The longer axis sets the travel time, so it moves at sourceSpeed and the other axis
			// moves slower. Example: distances 96 and 32 at speed 100 give time 0.96 and speeds
			// 100 and about 33.3.
			float time = Math.max(distanceX / sourceSpeed, distanceY / sourceSpeed);

			if (time > 0) {

				speed.set(distanceX / time, distanceY / time);
				movY = true;
				movX = true;

			} else {
				speed.set(0, 0);
				movY = false;
				movX = false;
			}
			delay = routeDelay;
		} else {
			waypoint = null;
		}

	}

	public final float getForceX(float x, float delta) {
		float rt = 0f;
		if (delay > 0) {
			// The pause counts down only here, so getForceY returns no movement until getForceX
			// has used it up.
			delay -= delta;

			lastMove.x = 0f;
			movX = true;
		} else if (waypoint != null && (int) x != (int) waypoint.x) {
			movX = true;

			// Near the target, the exact remaining gap is returned so the actor lands on the
			// waypoint; for example, x 94.5 with waypoint 96 returns 1.5.
			if (Math.abs(waypoint.x - x) < MIN_DISTANCE) {
				rt = waypoint.x - x;
			} else {
				if (waypoint.x < x) {
					rt = -speed.x * delta;
				} else {
					rt = speed.x * delta;
				}
			}
			lastMove.x = rt;
		} else {
			lastMove.x = 0f;
			movX = false;
		}

		return rt;
	}

	public final float getForceY(float y, float delta) {

		float rt = 0f;
		if (delay > 0) {
			movY = true;
			lastMove.y = 0f;
		} else if (waypoint != null && (int) y != (int) waypoint.y) {
			movY = true;
			if (Math.abs(waypoint.y - y) < MIN_DISTANCE) {
				rt = waypoint.y - y;
			} else {
				if (waypoint.y < y) {
					rt = -speed.y * delta;
				} else {
					rt = speed.y * delta;
				}
			}
			lastMove.y = rt;
		} else {
			movY = false;
			lastMove.y = 0f;
		}

		return rt;
	}

	public final boolean isMoving(Actor actor) {
		if (enable) {
			// Both axes having stopped means the current waypoint was reached, so the next one is
			// chosen here.
			if (!movX && !movY) {
				updateWaypoint(actor);

				return true;
			}
			if (waypoint != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The new target is not snapped to tiles, and wayIndex and speed stay as they were until
	 * updateSpeed is called.
	 */
	public final void setTemp(float x, float y) {
		this.waypoint = new Vector2(x, y);
		this.movX = true;
		this.movY = true;
	}

	
	public final void updateSpeed(Actor actor, float sourceSpeed) {
		float distanceX = Math.abs(actor.getX() - waypoint.x);
		float distanceY = Math.abs(actor.getY() - waypoint.y);

		float time = Math.max(distanceX / sourceSpeed, distanceY / sourceSpeed);
		speed.set(distanceX / time, distanceY / time);
	}

	/**
	 * Writes into out the pixel box of the tiles the route's vertices fall in. Until the final
	 * conversion, x, y, width and height hold the minimum column, minimum row, maximum column and
	 * maximum row.
	 */
	public final void getRouteBox(Rectangle viewBounds, Rectangle out, MapData mapData) {
		if (polyline != null) {
			float startY = 0, endX = 0, endY = 0;

			out.set(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

			float[] vs = polyline.getTransformedVertices();
			for (int i = 0; i < vs.length; i += 2) {
				float fx = vs[i];
				float fy = vs[i + 1];
				int x = (int) (fx / mapData.getTileWidth());
				int y = (int) (fy / mapData.getTileHeight());

				out.x = Math.min(x, out.x);
				out.y = Math.min(y, out.y);
				out.width = Math.max(x, out.width);
				out.height = Math.max(y, out.height);

				if (i == 0) {
					startY = fy;
				} else {
					endX = fx;
					endY = fy;
				}

			}

			// routes that end above their start also cover the view at the end point
			if (endY > startY) {
				// A view-sized rectangle placed at the last vertex widens the box's maximum column
				// and row to the tiles it reaches.
				tempRect.set(viewBounds);
				tempRect.setPosition(endX, endY);

				out.width = Math.max((tempRect.x + tempRect.width) / mapData.getTileWidth(), out.width);
				out.height = Math.max((tempRect.y + tempRect.height) / mapData.getTileHeight(), out.height);
			} else {
				// When the route does not end above its start, the top row of tiles is dropped
				// from the box.
				out.height -= 1;
			}

			out.x *= mapData.getTileWidth();
			out.y *= mapData.getTileHeight();

			// Converts the inclusive maximum tile to a pixel size one less than the full span; for
			// example, columns 2 to 5 at width 32 give x 64 and width 127.
			out.width = (out.width + 1) * mapData.getTileWidth() - out.x - 1;
			out.height = (out.height + 1) * mapData.getTileHeight() - out.y - 1;
		}
	}

	public final Polyline getPolyline() {
		return polyline;
	}

	public final Vector2 getWaypoint() {
		return waypoint;
	}

	public final void setMovX(boolean movX) {
		this.movX = movX;
	}

	public final void setMovY(boolean movY) {
		this.movY = movY;
	}

	public final Vector2 getLastMove() {
		return lastMove;
	}

}
