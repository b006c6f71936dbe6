/*
 * Wraps one private SharedPreferences file for install activation, the OAID, privacy-consent state
 * and per-key throttle timestamps. The singleton holds no state of its own: each call takes a
 * Context and reads or writes the file directly. Writes use apply, so they return at once and
 * reach disk asynchronously.
 */
package com.norrazo.plugin.core.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 插件的本地存储。与宿主共用同一个文件和 OAID 键，插件能读到宿主保存的 OAID。
 */
public class SharedPreferencesUtils {
    private static final String SP_NAME = "sdk007_sp";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_FIRST_INIT = "first_init";
    private static final String KEY_PRIVACY_CHECKED = "privacy_checked";
    private static final String KEY_PRIVACY_URL_STATE = "privacy_checked2";
    private static final String KEY_LAST_TIME = "last_time_";
    /**
     * 1,800,000 ms.
     */
    private static final long THIRTY_MINUTES = 30 * 60 * 1000;

    private static SharedPreferencesUtils instance;

    /**
     * Synchronized so two threads racing on first use still share one instance.
     */
    public static synchronized SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    /**
     * Fetched on every call; the instance caches nothing.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 激活是否已上报成功
     */
    public boolean getIsFirstInit(Context context) {
        return sp(context).getBoolean(KEY_FIRST_INIT, false);
    }

    public void setFirstInit(Context context) {
        sp(context).edit().putBoolean(KEY_FIRST_INIT, true).apply();
    }

    /**
     * 没有保存时返回 ""
     */
    public String getOAID(Context context) {
        return sp(context).getString(KEY_OAID, "");
    }

    public void putOAID(Context context, String oaid) {
        // Null is stored as "", so getOAID never sees a null written here.
        sp(context).edit().putString(KEY_OAID, oaid == null ? "" : oaid).apply();
    }

    /**
     * 距上次记录超过 30 分钟（或从未记录）时返回 true，并把现在记为上次时间
     */
    public boolean isExceedThirtyMinutes(Context context, String key) {
        long now = System.currentTimeMillis();
        // An unrecorded key reads as 0, so now minus 0 far exceeds the window and the first check
        // passes; a key recorded 20 minutes ago fails, one recorded 31 minutes ago passes and is
        // re-stamped.
        if (now - sp(context).getLong(KEY_LAST_TIME + key, 0) >= THIRTY_MINUTES) {
            sp(context).edit().putLong(KEY_LAST_TIME + key, now).apply();
            return true;
        }
        return false;
    }

    /**
     * Removing the stamp makes the next isExceedThirtyMinutes check pass at once.
     */
    public void resetLastTime(Context context, String key) {
        sp(context).edit().remove(KEY_LAST_TIME + key).apply();
    }

    /**
     * 距下次可上报还剩的毫秒数
     */
    public long getRemainingTime(Context context, String key) {
        // Recorded 10 minutes ago gives 1,800,000 - 600,000 = 1,200,000 ms; an unrecorded key or
        // an expired window gives a negative value, clamped to 0.
        long remaining = THIRTY_MINUTES - (System.currentTimeMillis() - sp(context).getLong(KEY_LAST_TIME + key, 0));
        return Math.max(remaining, 0);
    }

    public void putPrivacyChecked(Context context, boolean checked) {
        sp(context).edit().putBoolean(KEY_PRIVACY_CHECKED, checked).apply();
    }

    public boolean getPrivacyChecked(Context context) {
        return sp(context).getBoolean(KEY_PRIVACY_CHECKED, false);
    }

    /**
     * 隐私地址的检查结果：0 未检查，1 服务器的隐私地址是认可的那个（恢复勾选），2 不是
     */
    public int getPrivacyUrlState(Context context) {
        return sp(context).getInt(KEY_PRIVACY_URL_STATE, 0);
    }

    public void putPrivacyUrlState(Context context, int state) {
        sp(context).edit().putInt(KEY_PRIVACY_URL_STATE, state).apply();
    }
}
