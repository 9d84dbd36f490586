/*
 * Lists the services the game asks of its platform layer: SDK setup, banner, native, interstitial,
 * gift and video ads, rate prompts, level and purchase analytics, offer tasks and exit. GameUse
 * holds one implementation and forwards to it, calling onCreate before play. AndroidOpenGame
 * implements it for Android and leaves several methods empty.
 */
package sdk.game.shaw.able;

import com.gameone.one.TaskActiveListener;

import sdk.gamelg.GameUse;

public interface Sdkable {
	void onCreate();

	/**
	 * The noad flag tells the implementation whether to skip ads at startup; GameUse passes its
	 * persisted no-ad setting.
	 */
	void play(final boolean noad);

	void hideNativeAd();

	void hideBanner();

	void showBanner();

	boolean getDevAdSwitch();

	void devAdClick();

	void rateApp();

	void startLevel(String level);

	void failLevel(String level);

	void victoryLevel(String level);

	void appVictory(String time, int starNum);

	boolean canRate();

	void buy(String item, int number, double price);

	void pay(double money, double coin);

	void bonus(double coin, int trigger);

	boolean canPlayVideo();

	void playVideo();

	boolean isGiftAdAvailable();

	boolean hasInterstitial(String name);

	void showGiftAd();

	void exit();

	boolean isNativeLoaded();

	void setRewardListener(GameUse.VideoListener mReward);

	void setResumeAdOffNextTime();

	void showGameAd();

	void showGameAd(int index, String name);

	void showNative(int x, int y, float width, float height);

	void setScreenSize(float width, float height);

	void setViewportSize(float viewWidth, float viewHeight);

	void setOffset(float offsetX, float offsetY);

	void setGPlusVisibility(boolean visible);

	void useUmengGame(boolean used);

	void dontShowAD();

	boolean ishasOffer();

	void showOffer(TaskActiveListener mTaskActiveListener);

	void exeActiveTaskReward(TaskActiveListener mTaskActiveListener);

}
