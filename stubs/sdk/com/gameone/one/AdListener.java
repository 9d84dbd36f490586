package com.gameone.one;

import com.gameone.one.ads.model.AdBase;

/** Stand-in for the ad SDK's load callbacks. */
public interface AdListener {
	void onAdLoadSucceeded(AdBase adBase);
	void onAdError(AdBase adBase, String message, Exception e);
	void onAdNoFound(AdBase adBase);
}
