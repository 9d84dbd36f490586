package lorvinia.actions;

import psd.lg0311.actions.TimerAction;

import lorvinia.pages.listeners.OnlineDiamondTimerListener;
import lorvinia.records.OnlineDiamond;

/**
 * Drives the online reward countdown every frame and asks the listener once a second; true ends
 * the timer.
 */
public class OnlineDiamondTimer extends TimerAction{

	private OnlineDiamondTimerListener listener;

	public OnlineDiamondTimer(OnlineDiamondTimerListener listener) {
		super(1);
		this.listener = listener;
	}

	@Override
	public boolean act(float delta) {
		OnlineDiamond.act(delta);
		return super.act(delta);
	}

	@Override
	protected boolean onTimer() {
		return listener.onTimer();
	}
}
