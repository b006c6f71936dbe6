package com.norrazo.lib.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionsManager {
    /**
     * Request code of the init permission request (the plugin's requests use 3003).
     */
    public static final int PER_INIT = 3007;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True only when both phone-state and external-storage write are held.
     */
    public static boolean hasPermissions(Activity context) {
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * One request for both permissions; the answer comes back in the activity's
     * onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity context) {
        context.requestPermissions(PERMISSIONS, PER_INIT);
    }
}
