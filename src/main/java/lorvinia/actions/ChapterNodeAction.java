/*
 * Endless pulse: the node scales to 1.1 over 0.4 s and back to 1 over 0.4 s, repeating forever.
 */
package lorvinia.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;

/**
 * 关卡节点提示: the node pulses in scale about its centre, forever.
 */
public class ChapterNodeAction extends RepeatAction{

	public ChapterNodeAction() {
		setAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.4f), Actions.scaleTo(1f, 1f, 0.4f)));
		setCount(FOREVER);
	}

	@Override
	public void setActor(Actor actor) {
		super.setActor(actor);
		// scene2d calls setActor with null when the action is removed, so that case skips the
		// origin change.
		if (actor != null) {
			actor.setOrigin(Align.center);
		}
	}
}
