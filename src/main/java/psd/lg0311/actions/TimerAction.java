package psd.lg0311.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Calls onTimer each time the given seconds have passed: true ends the action, false repeats it.
 */
public abstract class TimerAction extends Action {
	private float duration;
	private float time;

	public TimerAction() {
		this(1);
	}

	public TimerAction(float duration) {
		this.duration = duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	@Override
	public boolean act(float delta) {
		time += delta;
		if (time < duration) {
			return false;
		}
		time -= duration;
		return onTimer();
	}

	@Override
	public void restart() {
		time = 0;
	}

	protected abstract boolean onTimer();
}
