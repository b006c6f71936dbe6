/*
 * Reports whether the current configuration's orientation is portrait.
 */
package com.norrazo.plugin.core.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class SDKUtils {

    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
