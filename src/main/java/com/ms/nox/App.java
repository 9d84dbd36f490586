package com.ms.nox;

import android.app.Application;
import android.support.multidex.MultiDex;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Installs secondary dex files so that classes beyond the primary dex can load.
        MultiDex.install(this);
    }

}
