/*
 * Installs MultiDex as soon as the base context is attached, before the application's onCreate
 * runs.
 */
package com.norverel.adventure.jump.free;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.gameone.one.BaseApplication;

public class GameApplication extends BaseApplication {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
