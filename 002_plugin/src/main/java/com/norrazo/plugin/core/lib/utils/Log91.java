/*
 * Logging wrappers under a single SDK tag, plus a check of whether the host app is built as
 * debuggable.
 */
package com.norrazo.plugin.core.lib.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.norrazo.plugin.core.api.SDK007;

public class Log91 {
    private static final String TAG = "SDK007";

    /**
     * 可调试的应用才算调试模式
     */
    public static boolean isDEBUG() {
        // A null context counts as not debuggable; otherwise the FLAG_DEBUGGABLE bit of the
        // application flags decides.
        return SDK007.getInstance().getContext() != null
                && (SDK007.getInstance().getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
