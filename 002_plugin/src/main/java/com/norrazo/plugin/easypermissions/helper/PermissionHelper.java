/*
 * Wraps an Activity to start a system permission request; the answer returns through that
 * Activity's onRequestPermissionsResult with the same requestCode.
 */
package com.norrazo.plugin.easypermissions.helper;

import android.app.Activity;

/**
 * 直接向系统申请权限
 */
public class PermissionHelper {
    private final Activity mActivity;

    private PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public static PermissionHelper newInstance(Activity activity) {
        return new PermissionHelper(activity);
    }

    public void directRequestPermissions(int requestCode, String... perms) {
        mActivity.requestPermissions(perms, requestCode);
    }
}
