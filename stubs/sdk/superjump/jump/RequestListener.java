package superjump.jump;

/** Stand-in for the startup ad SDK's set-up callback. */
public interface RequestListener {
	void onFinish(int code, String message);
}
