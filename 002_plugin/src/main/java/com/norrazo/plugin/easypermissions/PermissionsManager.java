/*
 * Static helpers that check and request Android runtime permissions through EasyPermissions and
 * PermissionHelper. Each request method checks the permissions itself first and requests only when
 * at least one is missing, always with PER_SETTING as the request code. An instance acts as the
 * EasyPermissions callback: it hands the framework's result to EasyPermissions, which reports to
 * the granted and denied handlers here, and both are empty.
 */
package com.norrazo.plugin.easypermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.norrazo.plugin.easypermissions.helper.PermissionHelper;

import java.util.List;

public class PermissionsManager implements EasyPermissions.PermissionCallbacks {
    private static final int PER_SETTING = 3003;
    private static final int PER_READ_PHONE_STATE = 2457;

    private static final int PER_WRITE_EXTERNAL_STORAGE = 2730;
    private static final int PER_CAMERA = 3276;
    private static final int RECORD_AUDIO = 3549;

    public static boolean hasPermissions(Activity context) {
        // True only when both are held; if READ_PHONE_STATE is missing, && skips the storage
        // check.
        return EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE) && EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasPermissionsREAD_PHONE(Activity context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasPermissionsSTORAGE(Activity context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * One request for both, since a second request while the first is pending is dropped. With
     * both granted this does nothing.
     */
    public static void requestPermission(Activity context) {
        if (!hasPermissions(context)) {
            PermissionHelper.newInstance(context).directRequestPermissions(PER_SETTING, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @AfterPermissionGranted(PER_READ_PHONE_STATE)
    public static void requestReadPhoneStatePer(Activity context) {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            PermissionHelper.newInstance(context).directRequestPermissions(PER_SETTING, Manifest.permission.READ_PHONE_STATE);
        }
    }

    @AfterPermissionGranted(PER_WRITE_EXTERNAL_STORAGE)
    public static void requestWriteExternalStoragePer(Activity context) {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionHelper.newInstance(context).directRequestPermissions(PER_SETTING, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @AfterPermissionGranted(PER_CAMERA)
    public static void requestCamera(Activity context) {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
            PermissionHelper.newInstance(context).directRequestPermissions(PER_SETTING, Manifest.permission.CAMERA);
        }
    }

    @AfterPermissionGranted(RECORD_AUDIO)
    public static void requestRECORD_AUDIO(Activity context) {
        // Either missing permission triggers one request for both: with CAMERA held and
        // RECORD_AUDIO missing, both names are still passed in a single call.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO) ||
                !EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)
        ) {
            PermissionHelper.newInstance(context).directRequestPermissions(PER_SETTING, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the raw result to EasyPermissions with this object as receiver, so it ends in
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Throws IllegalArgumentException on a null name; otherwise returns the platform check for
     * this process's pid and uid, PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Empty, so a reported grant or denial causes no further action from this class.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
