/*
 * Wraps one SharedPreferences file opened in private mode through the application context. Its get
 * methods fall back to a default given by the caller or fixed in the class, and its put and remove
 * methods save with apply. open takes an explicit Context, while getInstance uses AppContext and,
 * when no name is given, the file wd_sp_store. Each call builds a new wrapper that looks the
 * preferences up by name.
 */
package com.bradalin.pack;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences store. getInt/getString/getBoolean without a default give -1, null
 * and false when the key is absent.
 */
public class SpStore {
    private static final String DEFAULT_NAME = "wd_sp_store";

    private final SharedPreferences sp;

    private SpStore(Context context, String name) {
        // Using the application context keeps the wrapper from holding on to an Activity passed to
        // open.
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpStore open(Context context, String name) {
        return new SpStore(context, name);
    }

    public static SpStore getInstance(String name) {
        return new SpStore(AppContext.getContext(), name);
    }

    public static SpStore getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key here; use the two-argument form for
        // that.
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value at once.
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
