package android.support.v4.os;

import android.app.Activity;

/** Stand-in for an opaque third-party hook (not part of the support library): does nothing. */
public class UnityPlayerup {
	public static void c(Activity activity, int code) {}
}
