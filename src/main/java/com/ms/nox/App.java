package com.ms.nox;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files before providers and onCreate, so that classes beyond the
        // primary dex can load.
        MultiDex.install(this);
    }

}
