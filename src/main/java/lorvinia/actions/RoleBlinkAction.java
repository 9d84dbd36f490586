package lorvinia.actions;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;

/**
 * 角色闪动
 */
public class RoleBlinkAction extends RepeatAction{

	public RoleBlinkAction() {
		float playTime = 0.25f;
		AlphaAction action0 = new AlphaAction();
		AlphaAction action1 = new AlphaAction();
		action0.setAlpha(0.2f);
		action1.setAlpha(1f);
		action0.setDuration(playTime);
		action1.setDuration(playTime);
		setAction(Actions.sequence(action0, action1));
		// Repeats forever; each 0.5 s cycle fades to 0.2 alpha over 0.25 s and back to full.
		setCount(FOREVER);
	}

}
