/*
 * Small app-level helpers: installed-package checks, each wrapping isInstallApp with a fixed
 * package name, and opening the dialer.
 */
package com.norrazo.plugin.core.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtil {

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so a normal return
     * means it is installed.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstallApp(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWxInstalled(Context context) {
        return isInstallApp(context, "com.tencent.mm");
    }

    public static boolean isInstallQQ(Context context) {
        return isInstallApp(context, "com.tencent.mobileqq");
    }

    /**
     * 打开拨号界面，号码已填好
     */
    public static void toCallPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a context that is not an Activity requires NEW_TASK; setFlags
        // replaces any other flags on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
