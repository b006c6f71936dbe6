package com.bradalin.pack;

import android.content.Context;

/**
 * The application context of the running process, for code that has no Context at hand.
 */
public class AppContext {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
