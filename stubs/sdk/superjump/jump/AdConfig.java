package superjump.jump;

import android.app.Activity;

/**
 * Stand-in for the startup ad SDK: draws nothing. With the system property "ads" at "fill" (the
 * default) a requested ad is loaded at once; at "none" the request ends in an error.
 */
public class AdConfig {
	private static AdsListener listener;

	public static void setAdListener(AdsListener adsListener) { listener = adsListener; }

	public static void loadAndShowAds(String place, Activity activity) {
		if (listener == null) return;
		if ("none".equals(System.getProperty("ads", "fill"))) {
			listener.onError(place, "no fill");
		} else {
			listener.onLoaded(place);
		}
	}

	public static void loadAds(String place, Activity activity) {}
	public static void showAds(String place, Activity activity) {}
	public static void showBanner(Activity activity, int position) {}
}
