package com.facebook.applinks;

import android.content.Context;

/** Stand-in for the deferred app-link lookup of the Facebook SDK: there is never a deferred link. */
public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
		handler.onDeferredAppLinkDataFetched(null);
	}
}
