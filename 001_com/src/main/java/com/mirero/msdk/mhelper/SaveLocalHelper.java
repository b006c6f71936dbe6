package com.mirero.msdk.mhelper;

import android.content.Context;

import com.mirero.msdk.util.WDDevice;

/**
 * Values the SDK keeps on the device, in the SharedPreferences file "wdmsdk_local" of the app
 * WDDevice was initialised with.
 */
public final class SaveLocalHelper {
    private static final String PREFS_NAME = "wdmsdk_local";
    private static SaveLocalHelper instance;

    public static synchronized SaveLocalHelper getInstance() {
        if (instance == null) {
            instance = new SaveLocalHelper();
        }
        return instance;
    }

    /**
     * The logged-in uid, or "" when none is stored.
     */
    public String getUid() {
        Context context = WDDevice.getInstance().getContext();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("uid", "");
    }
}
