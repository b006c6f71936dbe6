/*
 * Reads the app's own versionName from PackageManager, turning both a missing name and a failed
 * lookup into an empty string.
 */
package com.mirero.msdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GameVersionHelper {

    /**
     * The game's versionName, or "" when the package has none.
     */
    public static String getGameVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Logged and swallowed, so callers always get a string.
            WDLogUtils.e(e.getMessage(), e);
            return "";
        }
    }
}
