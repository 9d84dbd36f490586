/*
 * Runs two branches in parallel, both timed from when the action starts. A timer adds a shake to
 * the target once shakeDuration has passed. A delay runs the supplied drop action once dropDelay
 * has passed. If dropDelay is shorter than shakeDuration, the drop starts before the shake.
 */
package lorvinia.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;

import psd.lg0311.actions.TimerAction;

/**
 * 下落的石头, 掉下之前抖动
 */
public class FallingStoneAction extends ParallelAction{

	public FallingStoneAction(final float shakeDuration, float dropDelay, Action dropAction) {
		TimerAction timerAction = new TimerAction(shakeDuration) {
			@Override
			protected boolean onTimer() {
				target.addAction(createShakeAction());
				return false;
			}
		};
		
		addAction(timerAction);
		addAction(Actions.delay(dropDelay, dropAction));
	}
	
	/**
	 * Rotates to the absolute angles -20, 20, -10, 10 and then 0 degrees, taking 0.1 s each, so
	 * the shake lasts 0.5 s and always ends upright.
	 */
	private final Action createShakeAction(){
		RotateToAction action0 = Actions.rotateTo(-20, 0.1f);
		RotateToAction action1 = Actions.rotateTo(20, 0.1f);
		RotateToAction action2 = Actions.rotateTo(-10, 0.1f);
		RotateToAction action3 = Actions.rotateTo(10, 0.1f);
		RotateToAction action4 = Actions.rotateTo(0, 0.1f);
		return Actions.sequence(action0, action1, action2, action3, action4);
	}
}
