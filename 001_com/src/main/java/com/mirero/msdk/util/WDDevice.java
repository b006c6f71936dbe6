package com.mirero.msdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device ids of the msdk pieces. init must run first (AnalyticsTracker.init does so).
 */
public final class WDDevice {
    private static final String PREFS_NAME = "wdmsdk_device";
    private static WDDevice instance;
    private Context context;

    public static synchronized WDDevice getInstance() {
        if (instance == null) {
            instance = new WDDevice();
        }
        return instance;
    }

    /**
     * Keeps the application context, never the Activity itself.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null until init.
     */
    public Context getContext() {
        return context;
    }

    public String getAndroidId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The OAID kept on the device, or "" when none is stored.
     */
    public String getOAID() {
        return preferences().getString("oaid", "");
    }

    /**
     * A random id made on first use and kept, so it stays the same for this install.
     */
    public synchronized String getDeviceId() {
        SharedPreferences preferences = preferences();
        String deviceId = preferences.getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The id the analytics service knows this device by: the OAID, else ANDROID_ID, else the
     * install id.
     */
    public String getFZDeviceId() {
        String oaid = getOAID();
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        String androidId = getAndroidId();
        return TextUtils.isEmpty(androidId) ? getDeviceId() : androidId;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
