/*
 * Static facade over one Sdkable implementation that the game calls for ads, rate prompts,
 * analytics and exit. onCreate must be called first: it stores the implementation, records the
 * screen size and initializes the SDK. It then restores the no-ad flag, spent money, rated flag
 * and prompt counters from Storage before starting ads. The no-ad flag gates banner, interstitial
 * and native calls, and it is set once money reaches 3. Rate-prompt state is shared across
 * showActivity, Cevaluate, Cclose and Cmail.
 */
package sdk.gamelg;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.gameone.one.TaskActiveListener;

import java.math.BigDecimal;

import psd.lg0311.PsdApplicationAdapter;
import psd.utils.Storage;

import sdk.game.shaw.able.Sdkable;

import lorvinia.configs.Config;

public class GameUse {
	/**
	 * Vok becomes true and is persisted once Cevaluate runs, which stops rate prompts for good.
	 * VokPl marks a prompt as due now and is never persisted.
	 */
	public static boolean Vok = false;
	public static boolean VokPl = false;
	public static float SCREEN_W = 1280;
	public static float SCREEN_H = 720;

	public static float money = 0;
	static Application app;
	public static int timePause = 0;
	public static int timeFailure = 0;
	public static int timeWin = 0;
	public static float Width = 0;
	public static float Height = 0;

	static Sdkable mSdkable;
	public static boolean showGameAd = false;
	public static boolean showNative = false;


	public static abstract class VideoListener {
		public abstract void onreward();
	}

	public static boolean NoAD = false;

	public static int pinglun = 0;
	public static int pingl = 0;
	public static boolean openPing = false;

	public static void onCreate(Sdkable sdkable) {
		mSdkable = sdkable;

		app = Gdx.app;

		Graphics g = Gdx.graphics;
		setScreenSize(g.getWidth(), g.getHeight());
		mSdkable.onCreate();
		// Loaded before play, so a stored no-ad state suppresses the startup banner.
		NoAD = (Storage.getBoolean("gameADn"));
		money = Storage.getFloat("gameADmoney");
		Vok = (Storage.getBoolean("gameADVok"));

		mSdkable.play(NoAD);

		ShowSdk.Wintongji = Storage.getInt("Wintongji");
		pinglun = Storage.getInt("gameADpinglun");
		pingl = Storage.getInt("gameADpingl");
		openPing = Storage.getBoolean("openPing");
		if (isNoAD()) {
			hideBanner();
		}
	}

	/**
	 * Money accumulates and is saved on each call; at 3 or more, ads are turned off and that state
	 * is persisted. For example, adding 1.0 three times reaches 3.0 and hides the banner.
	 */
	public static void addMoney(float mon) {
		money += mon;
		Storage.save("gameADmoney", money);
		if (money >= 3) {
			NoAD = true;
			GameUse.SetNoAD(true);
			hideBanner();
			Storage.save("gameADn", NoAD);
			Storage.save("gameADmoney", money);
		}
	}

	public static void setScreenSize(float width, float height) {
		Width = width;
		Height = height;
	}

	public static void onPause() {

	}

	public static void onDestroy() {

	}

	public static void onResume() {

	}

	public static void onStart() {

	}

	public static void onStop() {

	}

	public static void onBackPressed() {

	}

	public static void exit() {
		mSdkable.exit();
	}

	public static boolean iscanPlayVideo() {
		return mSdkable.canPlayVideo();
	}

	/**
	 * The listener is handed over after the play attempt, even when no video is available.
	 */
	public static void playVideo(VideoListener mRewardListener) {
		if (iscanPlayVideo()) {
			mSdkable.playVideo();
		}
		mSdkable.setRewardListener(mRewardListener);
	}

	/**
	 * Rounds half to even: 2.5 becomes 2 and 3.5 becomes 4.
	 */
	private static int getRound(float value) {
		BigDecimal b = new BigDecimal(value);
		return b.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
	}

	/**
	 * Only true is persisted; passing false changes the flag for this session only.
	 */
	public static void SetNoAD(boolean n) {
		NoAD = n;
		if (NoAD) {
			hideBanner();
			Storage.save("gameADn", NoAD);
		}
	}

	public static boolean isNoAD() {
		return NoAD;
	}

	/**
	 * Converts an actor's stage placement into screen pixels for the native ad, using the first
	 * stage's viewport. The positions of the actor and every ancestor are summed, then projected,
	 * and Viewport.project returns window coordinates with a bottom-left origin. Size is scaled by
	 * screen size over world size. For example, a 1280x720 world on a 1920x1080 screen gives a
	 * scale of 1.5, so a 200x100 actor becomes 300x150.
	 */
	public static void showNative(Actor a) {
		Stage s = PsdApplicationAdapter.getStageGroup().getStageArray()
				.get(0);
		Viewport vp = s.getViewport();

		float w = a.getWidth();
		float h = a.getHeight();

		float scaleW = vp.getScreenWidth() / vp.getWorldWidth();
		float scaleH = vp.getScreenHeight() / vp.getWorldHeight();

		Vector2 position = new Vector2();
		Actor ac = a;

		while (ac != null) {
			position.add(ac.getX(), ac.getY());
			ac = ac.getParent();
		}
		position = vp.project(position);

		mSdkable.showNative(((int) position.x), ((int) (position.y)),
				(int) (w * scaleW), ((int) (h * scaleH)));
		hideBanner();

		System.out.println("Screen : " + vp.getScreenWidth() + " , "
				+ vp.getScreenHeight());
		System.out.println("World : " + vp.getWorldWidth() + " , "
				+ vp.getWorldHeight());
		System.out.println("scale : " + scaleW + " , " + scaleH);
		System.out.println("坐标  : " + position.x + " , " + position.y + " , " + (int) (w * scaleW)
				+ " , " + ((int) (h * scaleH)));
	}

	public static void showGameAd(int index, final String name) {
		if (!GameUse.isNoAD())
			mSdkable.showGameAd(index, name);
	}

	public static boolean hasInterstitial(String page) {
		return mSdkable.hasInterstitial(page);
	}

	public static boolean isNativeWithNgs() {
		return false;
	}

	public static boolean isNativeLoaded() {
		if (NoAD) {
			return false;
		} else {
			return mSdkable.isNativeLoaded();
		}
	}

	public static void hideNativeAd() {
		mSdkable.hideNativeAd();
		showBanner();
	}

	public static void showBanner() {
		if (!isNoAD())
			mSdkable.showBanner();
	}

	public static void hideBanner() {
		mSdkable.hideBanner();
	}

	public static boolean getDevAdSwitch() {
		return mSdkable.getDevAdSwitch();
	}

	public static void devAdClick() {
		mSdkable.devAdClick();
	}

	public static boolean rateFale = false;

	public static void rateApp() {
		mSdkable.rateApp();
	}

	/**
	 * Decides whether a rate prompt is due by setting VokPl. Nothing happens once the app is
	 * rated, while a prompt is pending, or when rating is unavailable. Counting calls made while
	 * no prompt is pending, the third raises a prompt and moves pingl to 4. The next only sets
	 * openPing. After that, each call bumps pinglun, and every fifth one prompts.
	 */
	public static void showActivity() {
		if (Vok) {
			return;
		}
		if (VokPl) {
			return;
		}
		if (!mSdkable.canRate()) {
			return;
		}
		if (pingl < 3) {
			pingl++;
			Storage.save("gameADpingl", pingl);
			if (pingl == 3) {
				VokPl = true;
				pingl = 4;
				Storage.save("gameADpingl", pingl);
				return;
			}
		}
		if (pingl > 3) {
			if (!openPing) {
				openPing = true;
				Storage.save("openPing", openPing);
			} else if (openPing) {
				pinglun++;
				Storage.save("gameADpinglun", pinglun);
				if (pinglun % 5 == 0) {
					VokPl = true;
				}
			}
		}
	}

	public static boolean israteApp() {
		showActivity();
		return VokPl;
	}

	/**
	 * Marks the app as rated for good, clears any pending prompt, reports a bonus with trigger 5
	 * and opens the store page.
	 */
	public static void Cevaluate(int diamond) {
		Vok = true;
		VokPl = false;
		mSdkable.bonus(diamond, 5);
		setResumeAdOffNextTime();
		Storage.save("gameADVok", Vok);
		rateApp();
	}

	public static void setResumeAdOffNextTime() {
		mSdkable.setResumeAdOffNextTime();
	}

	public static void Cclose() {
		VokPl = false;
	}

	public static void Cmail() {
		VokPl = false;
	}

	public static String gameLeve = "level_";

	public static void startLevel(String name) {
		mSdkable.startLevel(gameLeve + name);
	}

	public static void failLevel(String name) {
		mSdkable.failLevel(gameLeve + name);
	}

	public static void finishLevel(String name) {
		mSdkable.victoryLevel(gameLeve + name);
	}

	/**
	 * A nonzero gold price records a gold purchase; otherwise the diamond price is recorded as a
	 * gem purchase, even when it is also zero.
	 */
	public static void update(Config.Item item, int gold, int diamond) {
		if (gold != 0) {
			mSdkable.buy("gold_" + item.name, 1, gold);
		} else {
			mSdkable.buy("gem_" + item.name, 1, diamond);
		}
	}

	public static void revive(int diamond) {
		if (diamond != 0) {
			mSdkable.buy("gem_revive", 1, diamond);
		} else {
			mSdkable.buy("free_revive", 1, diamond);
		}
	}

	public static void bonus(int diamond, int id) {
		mSdkable.bonus(diamond, id);
	}

	public static void pay(float rmb, int diamond) {
		mSdkable.pay(rmb, diamond);
	}

	public static void buyPay(int i, int mer) {
		mSdkable.buy("gem_gold" + i, 1, mer);
	}

	public static void onEvent(String str) {
	}

	public static boolean isGiftAdAvailable() {
		return mSdkable.isGiftAdAvailable();
	}

	public static void showGiftAd() {
		mSdkable.showGiftAd();
	}

	public static boolean ishasOffer() {
		return mSdkable.ishasOffer();
	}

	public static void showOffer(TaskActiveListener mTaskActiveListener) {
		mSdkable.showOffer(mTaskActiveListener);
	}

	public static void exeActiveTaskReward(TaskActiveListener mTaskActiveListener) {
		mSdkable.exeActiveTaskReward(mTaskActiveListener);
	}
}
