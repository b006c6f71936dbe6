/*
 * Logcat helpers: e uses the fixed tag, i takes the caller's tag, and a null message prints as
 * "null".
 */
package com.norrazo.lib.utils;

import android.util.Log;

public class Log91 {
    private static final String TAG = "norrazo";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
