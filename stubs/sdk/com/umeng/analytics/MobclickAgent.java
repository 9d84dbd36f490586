package com.umeng.analytics;

import android.content.Context;

/** Stand-in for the analytics SDK: events go nowhere. */
public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {}
}
