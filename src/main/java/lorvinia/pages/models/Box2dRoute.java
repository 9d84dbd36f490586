/*
 * Moves a tile's body around the vertices of a polyline, snapped to tile corners, looping back to
 * the first point after the last. Each act call either counts down the wait between legs, or, at
 * the start of a leg, aims the body at the next point at sourceSpeed, and then checks for arrival.
 * Arrival or overshoot stops the body and starts the routeDelay wait, and the next act after the
 * wait begins the next leg. getRouteBox separately derives a pixel rectangle around the route's
 * tiles.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.utils.box2d.Box2dWorld;

public class Box2dRoute {

    protected static final Vector2 v2 = new Vector2();
    protected static final Rectangle tempRect = new Rectangle();

    protected float routeDelay;
    protected float delay;
    /**
     * Pixel-space speed used for each leg's velocity; defaults to 100 until the constructor
     * overwrites it.
     */
    private float sourceSpeed = 100;

    boolean istest;

    protected Polyline polyline;

    private Array<Vector2> points = new Array<Vector2>();

    /**
     * Set to 0 in the constructor and incremented when a leg starts, so with 3 points the targets
     * run 1, 2, 0, 1, …
     */
    private int wayIndex = -1;

    public Box2dRoute(Polyline polyline, MapObject mapObject, MapData mapData, float speed, float delay) {
        this.polyline = polyline;
        this.sourceSpeed = speed;
        this.routeDelay = delay;

        // A "routeDelay" map property overrides the delay argument; Float.parseFloat throws if it
        // is not a number.
        if (mapObject != null && mapObject.getProperties().containsKey("routeDelay")) {
            String field = mapObject.getProperties().get("routeDelay", String.class);
            if (field != null) {
                this.routeDelay = Float.parseFloat(field);
            }
        }
        wayIndex = 0;
        float[] vs = polyline.getTransformedVertices();
        // snap each route vertex to the corner of the tile it lies in
        for (int i = 0; i < vs.length; i += 2) {
            float x = vs[i];
            float y = vs[i + 1];

            // Integer division snaps down to the tile corner. Example: tile width 32 and x=70 give
            // col 2 and point x=64.
            int col = (int) (x / mapData.getTileWidth());
            int row = (int) (y / mapData.getTileHeight());

            Vector2 point = new Vector2(mapData.getTileWidth() * col, mapData.getTileHeight() * row);
            points.add(point);
        }
    }

    /**
     * Clearing from makes the next act start a new leg with the new speed, and the decrement
     * cancels that leg's increment so the same point is targeted again after routeDelay. The
     * body's velocity is not touched here.
     */
    public void setSpeed(float speed) {
        this.sourceSpeed = speed;
        this.from = null;
        this.delay = routeDelay;
        wayIndex--;
    }

    private float lastLength;

    /**
     * delay starts at 0, so the first leg begins on the first call with a body.
     */
    public final void act(float delta, final TileWidget tileWidget) {
        if (tileWidget != null && tileWidget.getBody() != null) {
            final Body body = tileWidget.getBody();
            // While waiting, the body keeps the zero velocity set by moveToNextPoint.
            if (delay > 0) {
                delay -= delta;
            } else {

                // from is null only at the start of a leg, so the heading is computed once per
                // leg, not every frame.
                if (from == null) {
                    from = Box2dWorld.metre2pix(body);

                    wayIndex++;
                    if (wayIndex >= points.size) {
                        wayIndex = 0;
                    }
                    to = points.get(wayIndex);
                    sub = v2.set(to).sub(from);
                    lastLength = sub.len();

                    float degrees = sub.angle();
                    body.setLinearVelocity(sourceSpeed * MathUtils.cosDeg(degrees), sourceSpeed * MathUtils.sinDeg(degrees));
                }

                Vector2 bodyV2 = Box2dWorld.metre2pix(body);

                Vector2 dis = v2.set(to).sub(bodyV2);
                float length = dis.len();
                // arrived, or started moving away from the target
                if (dis.len() < 2 || length > lastLength) {
                    // Stops the body and starts the wait; the next leg begins once delay has run
                    // out.
                    moveToNextPoint(tileWidget);
                }
                // Saved every frame so the next frame can detect the distance growing.
                lastLength = length;
            }
        }
    }

    /**
     * Called on arrival; it can also be called from outside to cut a leg short and make the route
     * wait before the next point.
     */
    public final void moveToNextPoint(TileWidget tileWidget) {
        final Body body = tileWidget.getBody();

        from = null;
        delay = routeDelay;

        body.setLinearVelocity(0, 0);
    }

    /**
     * Writes into rect the pixel bounds of every tile the polyline touches. While looping,
     * rect.width and rect.height hold the maximum column and row rather than sizes. sy is the
     * first vertex's y, and ex/ey are the last vertex's x and y.
     */
    public final void getRouteBox(Rectangle viewBounds, Rectangle rect, MapData mapData) {
        if (polyline != null) {
            float sy = 0, ex = 0, ey = 0;
            // Starting with extreme values makes the first vertex set both the minimum and the
            // maximum.
            rect.set(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            float[] fs = polyline.getTransformedVertices();
            for (int i = 0; i < fs.length; i += 2) {
                float x = fs[i];
                float y = fs[i + 1];

                int mx = (int) (x / mapData.getTileWidth());
                int my = (int) (y / mapData.getTileHeight());

                rect.x = Math.min(mx, rect.x);
                rect.y = Math.min(my, rect.y);
                rect.width = Math.max(mx, rect.width);
                rect.height = Math.max(my, rect.height);
                if (i == 0) {
                    sy=y;
                } else {
                    ex = x;
                    ey = y;
                }
            }

            // When the route ends higher than it starts, the bounds are stretched to hold a
            // view-sized box placed at the end point; otherwise the top row is dropped.
            if (ey > sy) {
                tempRect.set(viewBounds);
                tempRect.setPosition(ex, ey);

                rect.width = Math.max((tempRect.x + tempRect.width) / mapData.getTileWidth(), rect.width);
                rect.height = Math.max((tempRect.y + tempRect.height) / mapData.getTileHeight(), rect.height);
            } else {
                rect.height -= 1;
            }
            rect.x *= mapData.getTileWidth();
            rect.y *= mapData.getTileHeight();
            // Converts the inclusive max column to a pixel size. Example: columns 2..5 with tile
            // width 32 give x=64 and width 6*32-64-1=127.
            rect.width = (rect.width + 1) * mapData.getTileWidth() - rect.x - 1;
            rect.height = (rect.height + 1) * mapData.getTileHeight() - rect.y - 1;
        }
    }

    public final Polyline getPolyline() {
        return polyline;
    }

    /**
     * from and to are the current leg's start and target; from is null while waiting between legs.
     */
    private Vector2 from;
    private Vector2 to;
    private Vector2 sub;

    /**
     * Returns null while waiting between legs or before the first leg starts.
     */
    public Vector2 getFrom() {
        return from;
    }

    public Vector2 getTo() {
        return to;
    }
}
