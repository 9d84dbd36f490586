/*
 * Steers one Box2D body toward another's current position at a fixed speed, re-aimed on each act
 * call.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class Box2dPointLeader  {
    /**
     * Scratch vector shared by every instance; its value holds only until the next call.
     */
    protected static final Vector2 v2=new Vector2();
    Body moveTo;
    Body moving;
    float speed;

    public Box2dPointLeader(Body moveTo,Body moving,float speed){
        this.moveTo = moveTo;
        this.moving=moving;
        this.speed=speed;
    }

    public final boolean act(float delta) {
        if (moveTo != null && moving != null) {
            Vector2 point = moveTo.getPosition();
            Vector2 mov = moving.getPosition();
            Vector2 sub = v2.set(point).sub(mov);
            final float degrees = sub.angle();

            // Velocity has length speed in the target's direction. Example: offset (3,4) is about
            // 53.13°, so speed 10 gives (6,8). act returns false, so it never reports arrival.
            moving.setLinearVelocity(speed * MathUtils.cosDeg(degrees), speed * MathUtils.sinDeg(degrees));
        }
        return false;
    }
}
