/*
 * Sends a tile's body toward a fixed pixel destination with one velocity set in the constructor.
 * act then reports when it has arrived or overshot, and stops the body.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.utils.box2d.Box2dWorld;

public class Box2dRoadLeader {
    protected static final Vector2 v2=new Vector2();
    private Vector2 moveTo;

    private float lastLength;

    public Box2dRoadLeader(TileWidget tileWidget, Vector2 destination, float speed) {
        this.moveTo = destination;

        Body body = tileWidget.getBody();

        Vector2 from = Box2dWorld.metre2pix(body);

        Vector2 sub = new Vector2(destination).sub(from);
        lastLength = sub.len();

        // The heading is rounded to a whole degree, e.g. 44.6° becomes 45°, so the path may drift
        // slightly off the exact destination.
        float degrees = MathUtils.round(sub.angle());
        body.setLinearVelocity(MathUtils.cosDeg(degrees) * speed, MathUtils.sinDeg(degrees) * speed);
    }

    public final boolean act(float delta, final TileWidget tileWidget) {
        if (tileWidget != null && tileWidget.getBody() != null) {

            Body body = tileWidget.getBody();

            Vector2 bodyV2 = Box2dWorld.metre2pix(body);

            Vector2 dis = v2.set(moveTo).sub(bodyV2);
            float length = dis.len();
            // Stops within 2 units, or as soon as the distance grows, which means the body has
            // passed the point; returns true once it has stopped.
            if (dis.len() < 2 || length > lastLength) {
                body.setLinearVelocity(0, 0);
                return true;
            }
            lastLength = length;
        }
        return false;
    }
}
