/*
 * Declares calls to size, time and show in-game ads at failure, win and pause ends; the listener
 * receives a runnable to run when native display ends.
 */
package sdk.game.shaw.able;

public interface GameAdable {
	void setSize(int x, int y, int width,int height);
	void startTime();
	void FailureEnd();
	void winEnd();
	void pauseEnd();
	boolean show(boolean adWin,boolean gameAd);
	boolean showUseTime(boolean use); 
	boolean showNativeOnly();
	boolean show();
	void show(final ShowGameAdListener listener);
	void end();
	boolean isShowNative();
	
	public interface ShowGameAdListener{
		void showSuccess(Runnable nativeShowEnd);
	}
}
