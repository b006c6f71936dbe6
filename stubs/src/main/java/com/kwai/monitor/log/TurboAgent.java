// Stand-in for the Kuaishou ad attribution SDK (com.kwai.monitor.log). Nothing is sent anywhere:
// it keeps the config from init and logs the reported events.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";
    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel);
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive" + (config == null ? " (not initialised)" : " appId=" + config.appId));
    }
}
