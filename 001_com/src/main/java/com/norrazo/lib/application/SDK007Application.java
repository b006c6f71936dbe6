package com.norrazo.lib.application;

import android.app.Application;

import com.norrazo.lib.SDK007Manager;

/**
 * The game's Application (or its subclass) so that SDK007Manager receives the init activity's
 * lifecycle.
 */
public class SDK007Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDK007Manager.getInstance().initApp(this);
    }
}
