/*
 * Lifecycle hooks that take an Application, mirroring its attachBaseContext, onCreate,
 * onConfigurationChanged and onTerminate methods.
 */
package com.bradalin.pack;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface ApplicationDelegate {
    void attachBaseContext(Application app, Context base);

    void onCreate(Application app);

    void onConfigurationChanged(Configuration newConfig);

    void onTerminate();
}
