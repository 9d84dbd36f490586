package com.gameone.one;

import android.app.Activity;

/**
 * Stand-in for the ad network SDK (interstitials, banner, native, video, gift, icon, offer wall,
 * exit dialog): a test network that draws nothing. The system property "ads" says whether ads are
 * there: "fill" (the default) or "none"; every has... answer follows it. A video ends at once. The
 * offer wall holds no completed offer, so no task reward is ever paid. The exit dialog confirms.
 */
public class SDKAgent {
	private static TaskActiveListener taskActiveListener;

	static boolean fill() {
		return !"none".equals(System.getProperty("ads", "fill"));
	}

	public static void setFacebookAnalytics(boolean enabled) {}
	public static void setAdListener(AdListener listener) {}
	public static void setCoinUnit(String unit) {}
	public static void setCoinCurrency(float currency) {}
	public static void setHomeShowInterstitial(boolean show) {}
	public static void onCreate(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onDestroy(Activity activity) {}

	public static boolean hasInterstitial(String place) { return fill(); }
	public static void showInterstitial(String place) {}
	public static void showInterstitial(boolean delay, int index, String place) {}

	public static void showBanner(Activity activity, int gravity) {}
	public static void hideBanner(Activity activity) {}

	public static boolean hasNative(String place) { return fill(); }
	public static void showNative(Activity activity, int width, int height, int x, int y, String place) {}
	public static void hideNative(Activity activity) {}

	public static boolean hasIcon() { return fill(); }
	public static void iconClick() {}

	public static boolean hasVideo(String place) { return fill(); }
	public static void showVideo(String place) {}

	public static boolean hasInterstitialGift(String place) { return fill(); }
	public static void showInterstitialGift(String place) {}

	public static boolean hasOffer() { return fill(); }
	public static void showOffer() {}
	public static void setTaskActivedListener(TaskActiveListener listener) { taskActiveListener = listener; }
	/** No offer was completed on this network, so there is nothing to pay out. */
	public static void exeActiveTaskReward() {}

	public static void showExit(Activity activity, ExitListener listener) { listener.onExit(); }
	public static void exit(Activity activity) {}
}
