/*
 * Writes a debug-level logcat line under the fixed tag wd_sdk; a null message prints as null.
 */
package com.bradalin.pack;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "wd_sdk";

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
