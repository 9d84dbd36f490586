package superjump.freejump;

import android.app.Activity;

/** Stand-in for the startup ad SDK's receiver: nothing to start. */
public class SuperJumpXReCeiver {
	public static void start(Activity activity) {}
}
