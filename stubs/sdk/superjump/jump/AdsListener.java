package superjump.jump;

/** Stand-in for the startup ad SDK's ad callbacks. */
public interface AdsListener {
	void onDismissed(String place);
	void onError(String place, String message);
	void onLoaded(String place);
}
