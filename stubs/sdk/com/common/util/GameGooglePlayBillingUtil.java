package com.common.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Google Play billing helper. No store is reached: a purchase flow never
 * completes, so the player stays unpaid: the listener is kept, as the store's is, and never called.
 */
public class GameGooglePlayBillingUtil {
	public interface PurchaseFinishedListener {
		void paySuccess(String itemSku, String itemToken, String developerPayLoad, String price, String priceCurrencyCode);
		void payRestore(String itemSku, String itemToken, String developerPayLoad, String price, String priceCurrencyCode);
	}

	private static final GameGooglePlayBillingUtil instance = new GameGooglePlayBillingUtil();
	private PurchaseFinishedListener listener;

	public static GameGooglePlayBillingUtil getInstance() {
		return instance;
	}

	public void init(Activity activity, String base64Key, String skus, PurchaseFinishedListener listener) {
		this.listener = listener;
	}

	public void callLaunchPurchaseFlow(String sku) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onDestroy() {}
}
