// Stand-in for the aggregation framework (com.norritro.sdk): the Application hooks it would pass
// to further channel SDKs. There are none here, so each hook does nothing.
package com.norritro.sdk.lp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class SDKApplicationHelper {
    private static final SDKApplicationHelper instance = new SDKApplicationHelper();

    public static SDKApplicationHelper getInstance() {
        return instance;
    }

    public void reflectInvokeSDKAttachBaseContext(Application application, Context baseContext) {
        // 无其他渠道 SDK
    }

    public void reflectInvokeSDKOnCreate() {
        // 无其他渠道 SDK
    }

    public void reflectInvokeSDKOnTerminate() {
        // 无其他渠道 SDK
    }

    public void reflectInvokeSDKOnConfigurationChanged(Configuration newConfig) {
        // 无其他渠道 SDK
    }
}
