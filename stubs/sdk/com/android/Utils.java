package com.android;

import android.app.Activity;

/** Stand-in for an opaque third-party start hook: does nothing. */
public class Utils {
	public static void Start(Activity activity) {}
}
