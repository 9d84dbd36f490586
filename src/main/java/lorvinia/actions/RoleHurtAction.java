/*
 * Timer action that runs the given callback when the inherited timer fires, returning true where
 * ColorHitAction returns false.
 */
package lorvinia.actions;

/**
 * 角色受伤动作
 */
public class RoleHurtAction extends TimerCounter{
	
	Runnable runnable;
	
	public RoleHurtAction(float duration, Runnable runnable) {
		super(duration);
		this.runnable = runnable;
	}

	@Override
	protected boolean onTimer() {
		runnable.run();
		return true;
	}

}
