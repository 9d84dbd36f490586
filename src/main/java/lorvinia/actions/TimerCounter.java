package lorvinia.actions;

import psd.lg0311.actions.TimerAction;

/**
 * 计时结束之后触发动作
 */
public class TimerCounter extends TimerAction{
	
	Runnable listener;

	public TimerCounter() {
		super();
	}
	
	public TimerCounter(float duration) {
		super(duration);
	}
	
	public void setListener(Runnable listener) {
		this.listener = listener;
	}
	
	@Override
	protected boolean onTimer() {
		// With no listener set, the timer still fires and returns true.
		if(listener != null){
			listener.run();
		}
		return true;
	}
	
}
