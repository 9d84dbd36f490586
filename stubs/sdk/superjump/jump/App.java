package superjump.jump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the startup ad SDK's set-up: it finishes on the main thread right after the call. */
public class App {
	public static void init(int team, Activity activity, String flId, String fbId, String fbKey, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFinish(0, "ok");
			}
		});
	}
}
