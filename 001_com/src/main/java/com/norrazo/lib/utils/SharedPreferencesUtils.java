package com.norrazo.lib.utils;

import android.content.Context;

/**
 * The same preferences file and OAID key as the plugin's SharedPreferencesUtils, so the plugin sees
 * the OAID the host stored.
 */
public class SharedPreferencesUtils {
    private static final String SP_NAME = "sdk007_sp";
    private static final String KEY_OAID = "oaid";

    private static SharedPreferencesUtils instance;

    public static SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    public String getOAID(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_OAID, "");
    }

    public void putOAID(Context context, String oaid) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_OAID, oaid).apply();
    }
}
