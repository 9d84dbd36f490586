/*
 * Global debug flags plus two factories for scene2d actions: a looping scale pulse and a rotation
 * shake.
 */
package lorvinia.game.gt;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class GT {

	public static boolean testLevel = false;

	public static boolean DeBug = false;

	/**
	 * Scales to scale and back to 1, with each leg taking duration, and repeats forever.
	 */
	public static Action foreverScale(float scale, float duration) {
		return Actions.forever(Actions.sequence(Actions.scaleTo(scale, scale, duration),
				Actions.scaleTo(1, 1, duration)));
	}

	/**
	 * Rotates by +angle, -2·angle, +2·angle and -angle, so the net rotation is zero. Total time is
	 * 6·duration; for example, 0.1 gives 0.6 s.
	 */
	public static Action shake(float angle, float duration) {
		return Actions.sequence(Actions.rotateBy(angle, duration, Interpolation.sineIn),
				Actions.rotateBy(-angle *2, duration * 2, Interpolation.sineIn),
				Actions.rotateBy(angle *2, duration * 2), Actions.rotateBy(-angle, duration));
	}
}
