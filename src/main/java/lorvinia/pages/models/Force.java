/*
 * Constant velocity that turns into per-frame displacement through getForceX and getForceY, with
 * one flag read by both isMoving and isEnable.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.math.Vector2;

public class Force {

	private boolean enable = true;

	private Vector2 speed = new Vector2();

	public Force(float speedX, float speedY) {
		this.speed.set(speedX, speedY);
	}

	public final float getForceX(float delta) {
		return speed.x * delta;
	}

	public final float getForceY(float delta) {
		return speed.y * delta;
	}

	public final boolean isMoving() {
		return enable;
	}

	public final void enable(boolean enable) {
		this.enable = enable;
	}

	public final boolean isEnable() {
		return enable;
	}

	public final Vector2 getSpeed() {
		return speed;
	}

	/**
	 * Flips the sign of each chosen axis; for example, speed (30, -10) with only isY true becomes
	 * (30, 10).
	 */
	public final void reverse(boolean isX, boolean isY) {
		if (isX) {
			speed.x = -speed.x;
		}
		if (isY) {
			speed.y = -speed.y;
		}
	}

}
