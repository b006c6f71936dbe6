/*
 * A single id and timestamp are shared by all views, so a tap on another view always passes and
 * restarts the window.
 */
package com.bradalin.pack;

import android.view.View;

/**
 * Drops a repeated tap on the same view within the interval (default 1 s).
 */
public class ClickGuard {
    private static final long DEFAULT_INTERVAL = 1000L;
    private static int lastViewId = View.NO_ID;
    private static long lastClickTime;

    public static boolean isAllowed(View view) {
        return isAllowed(view, DEFAULT_INTERVAL);
    }

    public static synchronized boolean isAllowed(View view, long intervalMs) {
        long now = System.currentTimeMillis();
        int id = view == null ? View.NO_ID : view.getId();
        // A blocked tap leaves the time unchanged: taps at 0, 800 and 1200 ms on one view give
        // true, false, true. Null and id-less views count as one.
        if (id == lastViewId && now - lastClickTime < intervalMs) {
            return false;
        }
        lastViewId = id;
        lastClickTime = now;
        return true;
    }
}
