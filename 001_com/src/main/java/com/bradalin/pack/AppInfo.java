/*
 * Looks up PackageInfo with no flags; a package that is not installed gives an empty version name
 * and version code 0 instead of an exception.
 */
package com.bradalin.pack;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of an installed package; the no-argument forms read the game's own package.
 */
public class AppInfo {

    public static String getVersionName() {
        return getVersionName(AppContext.getContext().getPackageName());
    }

    public static String getVersionName(String packageName) {
        PackageInfo info = getPackageInfo(packageName);
        // A manifest that declares no versionName leaves the field null, so null is also turned
        // into an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(AppContext.getContext().getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(String packageName) {
        try {
            return AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
