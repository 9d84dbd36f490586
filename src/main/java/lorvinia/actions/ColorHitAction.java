/*
 * Timer action that runs the given callback when the inherited timer fires, returning false.
 */
package lorvinia.actions;

public class ColorHitAction extends TimerCounter{

	Runnable runnable;
	
	public ColorHitAction(float duration, Runnable runnable) {
		super(duration);
		this.runnable = runnable;
	}

	@Override
	protected boolean onTimer() {
		runnable.run();
		return false;
	}

}
