/*
 * Each method writes at one logcat priority, with log going to verbose, and all of them skip
 * output when enabled is false.
 */
package com.bradalin.pack;

import android.util.Log;

/**
 * A tagged logcat writer made by LogManager; prints nothing when made disabled.
 */
public class Logger {
    private final String tag;
    /**
     * Final, so a Logger cannot be switched on later; ask LogManager for a new one.
     */
    private final boolean enabled;

    /**
     * Package-private, so outside code gets instances through LogManager.
     */
    Logger(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void log(String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public void warn(String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public void error(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
