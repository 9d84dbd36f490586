package com.gameone.one;

import android.content.Context;

/** Stand-in for the ad SDK's offer-wall reward callback. */
public interface TaskActiveListener {
	void onReward(Context context, int amount);
}
