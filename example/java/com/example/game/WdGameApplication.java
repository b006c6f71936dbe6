package com.example.game;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bradalin.pack.ApplicationDelegate;
import com.bradalin.pack.SdkApplicationDelegate;

/**
 * The WD game's Application: it hands its hooks to the SDK, which puts its privacy gate in place before
 * any activity starts.
 */
public class WdGameApplication extends Application {
    private final ApplicationDelegate sdk = new SdkApplicationDelegate();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sdk.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sdk.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        sdk.onTerminate();
    }
}
