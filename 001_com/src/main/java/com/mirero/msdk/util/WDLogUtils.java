package com.mirero.msdk.util;

import android.util.Log;

/**
 * Log lines of the msdk pieces under one tag.
 */
public final class WDLogUtils {
    private static final String TAG = "WDMSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
