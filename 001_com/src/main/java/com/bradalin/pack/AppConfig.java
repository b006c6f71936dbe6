package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Properties;

/**
 * The game's settings from assets wd/wd_sdk.ini: channel_type, the gid, pid, mid and p_mid every
 * request sends, server (scheme and host that replace those of every request URL), the TapTap
 * client id and token, force_privacy, device_info, and local overrides of the agreement, privacy,
 * third-party, child-protection URLs and the customer phone. Also the page tracker of the login
 * screens and the privacy-gate state.
 */
public class AppConfig {
    private static final String CONFIG_PATH = "wd" + File.separator + "wd_sdk.ini";

    public static String classField = "";
    public static String currentPage = "";
    public static String previousPage = "";
    public static String targetActivity;
    public static boolean redirected;
    private static boolean privacyStarted;

    private static AppConfig instance;

    private final Properties properties;

    private AppConfig(Context context) {
        Properties loaded = FileUtils.loadProperties(context, CONFIG_PATH);
        this.properties = loaded == null ? new Properties() : loaded;
        // AppConfig is the first thing the SDK reads (sdkInit, the privacy gate), so the SDK's
        // store is opened here.
        SdkConfig.initPrefs(context);
        // Nothing else sets these, and every request interceptor reads them.
        SdkConfig.setGameId(get("gid"));
        SdkConfig.setPlatformId(get("pid"));
        SdkConfig.setMemberId(get("mid"));
        SdkConfig.setPlatformMemberId(get("p_mid"));
        SdkConfig.setSdkVersion("2.1.0"); // sent as sdkver; the account centre shows it
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(AppContext.getContext());
        }
        return instance;
    }

    private String get(String key) {
        return properties.getProperty(key, "").trim();
    }

    public String getServer() {
        return get("server");
    }

    public boolean isTapChannel() {
        return "taptap".equalsIgnoreCase(get("channel_type"));
    }

    public String getClientId() {
        return get("tap_client_id");
    }

    public String getClientToken() {
        return get("tap_client_token");
    }

    public boolean isLandscape() {
        return AppContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isForcePrivacy() {
        return "1".equals(get("force_privacy"));
    }

    /** Device ids are collected unless device_info=0. */
    public boolean isDeviceInfoEnabled() {
        return !"0".equals(get("device_info"));
    }

    public String getUserAgreementUrl() {
        return get("agreement_url");
    }

    public String getPrivacyUrl() {
        return get("privacy_url");
    }

    public String getThirdPrivacyUrl() {
        return get("third_privacy_url");
    }

    public String getChildProtectionUrl() {
        return get("child_protection_url");
    }

    public String getCustomerPhone() {
        return get("customer_phone");
    }

    public static void setPrivacyStarted(boolean started) {
        privacyStarted = started;
    }

    public static boolean isPrivacyStarted() {
        return privacyStarted;
    }

    /**
     * The player accepted the privacy terms: remember it (and let this process's later starts
     * pass the gate), then start the activity the gate held back (the launcher activity when none
     * was), and close the privacy screen.
     */
    public static void restartApp(Activity activity, Bundle extras) {
        getInstance(); // opens the SDK's store when the privacy screen runs first
        SdkConfig.setAgreeDone(1);
        privacyStarted = true;
        Intent intent;
        if (!TextUtils.isEmpty(targetActivity)) {
            intent = new Intent().setClassName(activity, targetActivity);
        } else {
            intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        }
        if (intent != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivity(intent);
        }
        redirected = false;
        activity.finish();
    }

    /** The settings as JSON (sdkGetConfig). */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (String key : properties.stringPropertyNames()) {
                json.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
