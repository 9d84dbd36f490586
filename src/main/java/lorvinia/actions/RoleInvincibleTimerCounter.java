/*
 * While the inherited timer runs, cycles the actor's color through three tints, taking 0.2 s each.
 * It does this by ticking a private forever loop from inside act before the timer logic runs.
 */
package lorvinia.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * 角色获取无敌
 */
public class RoleInvincibleTimerCounter extends TimerCounter{
	
	Action[] colorActions = {
			Actions.color(new Color(1, 1, 0, 1), 0.2f),
			Actions.color(new Color(1, 0, 1, 1), 0.2f),
			Actions.color(new Color(0, 1, 1, 1), 0.2f)
	};
	
	Action niubilityAction = Actions.forever(Actions.sequence(colorActions));

	@Override
	public boolean act(float delta) {
		// The loop is never added to the actor and is advanced only here, so it is re-targeted on
		// every frame before it is ticked.
		niubilityAction.setTarget(target);
		niubilityAction.act(delta);
		return super.act(delta);
	}
	
	@Override
	public void setActor(Actor actor) {
		super.setActor(actor);
		
		for (Action action : colorActions) {
			action.setActor(target);
		}
		
		niubilityAction.setActor(target);
	}
}
