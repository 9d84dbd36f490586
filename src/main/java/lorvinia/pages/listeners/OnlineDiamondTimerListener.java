package lorvinia.pages.listeners;

public interface OnlineDiamondTimerListener {
	/**
	 * Called once a second; true stops the timer.
	 */
	boolean onTimer();
}
