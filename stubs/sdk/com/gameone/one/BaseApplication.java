package com.gameone.one;

import android.app.Application;

/** Stand-in for the ad SDK's Application base class; the SDK's own set-up is not rebuilt. */
public class BaseApplication extends Application {
}
