/*
 * Holds one collision shape in world pixels: a rectangle, a polygon or a circle. It is built
 * empty, from a size, or from a tile's collision object whose y axis is flipped against the tile's
 * height. The shape sits at a stored offset from its owner: setPosition places it at the owner
 * position plus that offset, while translate and offset shift it by a delta. The isCollision
 * overloads test points, rectangles and other Collision objects, using the rectangle when one
 * exists and otherwise the polygon. intersectLines finds the highest point where a segment crosses
 * the polygon's edges.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import lorvinia.models.Direction;
import lorvinia.models.Line;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.MapUtil;

public class Collision {

	/**
	 * Scratch segment shared by every instance and overwritten for each polygon edge in
	 * intersectLines.
	 */
	private static final Line tempLine = new Line();


	/**
	 * Set only by the empty, size and rectangle-object constructors; when present, the isCollision
	 * overloads use it ahead of the polygon.
	 */
	private Rectangle rect;
	private Polygon polygon;
	/**
	 * Distance from the owner's position to the shape's lower-left corner, added in setPosition.
	 */
	private Vector2 offset;
	private Circle circle;

	public Collision() {
		this.rect = new Rectangle();
		this.polygon = new Polygon();
		this.offset = new Vector2();
	}

	public Collision(float width, float height) {
		// Width and height are truncated to whole pixels, and the polygon built from the rectangle
		// turns about the rectangle's centre.
		this.rect = new Rectangle(0, 0, (int) width, (int) height);
		this.offset = new Vector2(0, 0);
		this.polygon = MapUtil.createPolygon(rect);
		this.polygon.setOrigin(rect.width / 2, rect.height / 2);
	}

	public Collision(TiledMapTile tile, MapObject mapObj, MapData mapData) {
		// Object coordinates are flipped within this height, so a y measured from the top of the
		// tile becomes tileHeight minus y, measured from the bottom.
		float tileHeight = tile.getTextureRegion()
				.getRegionHeight();


		if (mapObj instanceof RectangleMapObject) {
			this.rect = new Rectangle(((RectangleMapObject) mapObj).getRectangle());
			this.rect.x = (int) rect.x;
			// Example: tile height 32 with object y 4 and height 8 gives y = 32 - (4 + 8) = 20,
			// the rectangle's new bottom edge.
			this.rect.y = (int) (tileHeight - (rect.y + rect.height));
			this.rect.width = (int) rect.width;
			this.rect.height = (int) rect.height;

			this.offset = new Vector2(rect.getX(), rect.getY());
			// Rectangle objects also get a polygon, so polygon-based code such as
			// overlapConvexPolygons and intersectLines works for them.
			this.polygon = MapUtil.createPolygon(rect);
		} else if (mapObj instanceof PolygonMapObject) {
			Polygon polygon = ((PolygonMapObject) mapObj).getPolygon();

			this.polygon = createPolygon(tileHeight, polygon.getTransformedVertices());
			this.offset = new Vector2();
		} else if (mapObj instanceof PolylineMapObject) {
			Polyline polyline = ((PolylineMapObject) mapObj).getPolyline();

			this.polygon = createPolygon(tileHeight, polyline.getTransformedVertices());
			// Here polygon is the field built just above; this offset is replaced below by the
			// corner of the polygon's bounds.
			this.offset = new Vector2(polygon.getX(), polygon.getY());
		} else if (mapObj instanceof CircleMapObject) {
			this.circle = new Circle(((CircleMapObject) mapObj).getCircle());
			// Flipped like the rectangle: x, y is the corner and the radius the width.
			this.circle.y = tileHeight - (circle.y + circle.radius);
			this.offset = new Vector2(circle.x, circle.y);
		}

		// Whenever a polygon exists, the offset becomes the lower-left corner of its bounds,
		// replacing any offset set above; a circle keeps its lower-left corner as the offset.
		if (polygon != null) {
			Rectangle bounds = MapUtil.createRectangle(this.polygon);

			this.offset = new Vector2(bounds.x, bounds.y);
			// The origin is the centre of a map tile, taken from mapData, not the centre of this
			// object's own bounds.
			this.polygon.setOrigin(mapData.getTileWidth() / 2, mapData.getTileHeight() / 2);
		}
	}

	/**
	 * Copies rectangle and polygon state into this instance's own objects, and does not copy a
	 * circle. This instance must already hold a rectangle or polygon for each part the source has.
	 */
	public final void set(Collision collision) {
		if (collision.rect != null) {
			rect.set(collision.rect);
		}
		if (collision.polygon != null) {
			polygon.setVertices(collision.polygon.getVertices());
			polygon.setPosition(collision.polygon.getX(), collision.polygon.getY());
			polygon.setOrigin(collision.polygon.getOriginX(), collision.polygon.getOriginY());
		}
	}

	public final void offset(float ox, float oy) {
		if (rect != null) {
			this.rect.x += ox;
			this.rect.y += oy;
		}
		if (polygon != null) {
			this.polygon.translate(ox, oy);
			// Reading the transformed vertices right after the translate makes the polygon
			// recompute and cache them now.
			polygon.getTransformedVertices();
		}

		if (circle != null) {
			this.circle.x += ox;
			this.circle.y += oy;
		}
	}

	/**
	 * Without a rectangle, the point is tested against the polygon's transformed vertices; a null
	 * point never collides.
	 */
	public final boolean isCollision(Vector2 v2) {
		boolean isCollision = false;

		if (v2 != null) {
			if (rect == null) {
				float[] vs = polygon.getTransformedVertices();

				isCollision = Intersector.isPointInPolygon(vs, 0, vs.length, v2.x, v2.y);
			} else {
				isCollision = rect.contains(v2);
			}
		}
		return isCollision;
	}

	public final boolean isCollision(Rectangle rect) {
		if (rect != null) {
			if (this.rect != null) {
				return this.rect.overlaps(rect);
			} else if (polygon != null) {
				// Without a rectangle, only the polygon's axis-aligned bounds are compared, so a
				// rectangle near a slanted edge can count as a hit.
				return rect.overlaps(polygon.getBoundingRectangle());
			}
		}
		return false;
	}

	public final boolean isCollision(Collision collision) {
		// Rectangles are compared only when both sides have one; otherwise both polygons go to the
		// separating-axis test, which expects convex shapes.
		return collision != null ? (rect != null && collision.rect != null ? rect.overlaps(collision.rect)
				: Intersector.overlapConvexPolygons(polygon, collision.polygon)) : false;
	}

	public final void drawDebug(Batch batch, float parentAlpha) {
		if (rect != null) {
			DebugUtils.draw(batch, rect, Color.RED);
		} else if (polygon != null) {
			DebugUtils.draw(batch, polygon, Color.RED);
		}
	}

	public final void translate(float x, float y) {
		if (this.rect != null) {
			this.rect.x += x;
			this.rect.y += y;
		}
		if (this.polygon != null) {
			this.polygon.translate(x, y);
		}
		if (this.circle != null) {
			this.circle.x += x;
			this.circle.y += y;
		}
	}

	/**
	 * Example: with offset (4, 20), position (100, 50) puts the shape's corner at (104, 70).
	 */
	public final void setPosition(int x, int y) {
		if (this.rect != null) {
			this.rect.setPosition((x + offset.x), (y + offset.y));
		}
		if (polygon != null) {
			this.polygon.setPosition((x + offset.x), (y + offset.y));
		}
		if (this.circle != null) {
			this.circle.setPosition(x + offset.x, y + offset.y);
		}
	}

	public final Rectangle getBoundary(Rectangle r) {
		if (rect != null) {
			r.set(rect);
		} else if (polygon != null) {
			r.set(polygon.getBoundingRectangle());
		} else if (this.circle != null) {
			// A circle's bounds use its radius as both width and height, matching the
			// corner-and-radius form set in the constructor.
			r.set(this.circle.x, this.circle.y, this.circle.radius, this.circle.radius);
		}

		return r;
	}

	/**
	 * Only Direction.bottom is handled. For it, line.intersection.y ends as the highest crossing
	 * of line with the polygon's edges, or Integer.MIN_VALUE when nothing crosses; other
	 * directions leave line untouched.
	 */
	public final void intersectLines(Line line, Direction direction) {
		if (direction == Direction.bottom) {
			float maxY = Integer.MIN_VALUE;
			if (polygon != null) {

				float[] vertices = polygon.getTransformedVertices();

				for (int i = 0; i < vertices.length; i += 2) {
					// Each edge joins vertex i to the next vertex, and the pair check stops at the
					// last vertex without an edge back to the first.
					if (i + 3 < vertices.length) {
						Collision.tempLine.set(vertices[i], vertices[i + 1], vertices[i + 2], vertices[i + 3]);

						// Intersector.intersectSegments ends both at their points, so only an edge
						// the line crosses yields a point.
						if (Intersector.intersectSegments(line.from, line.to, Collision.tempLine.from,
								Collision.tempLine.to, line.intersection)) {
							// Example: crossings at y 40 and y 64 leave maxY at 64.
							maxY = Math.max(maxY, line.intersection.y);
						} else {
							line.intersection.y = Integer.MIN_VALUE;
						}
					}

				}
				// Replaces whatever the last edge test left in intersection.y; x keeps the last
				// value written by a crossing.
				line.intersection.y = maxY;
			}

		}

	}

	/**
	 * Truncates each x to a whole pixel and flips each y within the tile, reading vertices as x, y
	 * pairs. Example: tile height 32 and vertex (5.7, 10) give (5, 22).
	 */
	private final Polygon createPolygon(float tileHeight, float[] vers) {
		float[] vertices = new float[vers.length];
		for (int i = 0; i < vers.length; i += 2) {
			vertices[i] = (int) vers[i];
			vertices[i + 1] = (int) (tileHeight - vers[i + 1]);
		}
		return new Polygon(vertices);
	}

	public final Polygon getPolygon() {
		return polygon;
	}

	public final Rectangle getRect() {
		return rect;
	}

	public final Circle getCircle() {
		return circle;
	}

	public final Vector2 getOffset() {
		return offset;
	}

	public final void print() {
		System.out.println("rect : " + rect);
	}

}
