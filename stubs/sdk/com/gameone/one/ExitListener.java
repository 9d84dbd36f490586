package com.gameone.one;

/** Stand-in for the ad SDK's exit dialog answer. */
public interface ExitListener {
	void onExit();
	void onNo();
}
