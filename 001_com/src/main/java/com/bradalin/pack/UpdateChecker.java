package com.bradalin.pack;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Files of the self-update: the downloaded APK and the files the SDK keeps.
 */
public class UpdateChecker {

    /**
     * The downloaded APK belongs to an older install of the game once the game's version has
     * changed: delete it and forget it.
     */
    public static void update(String apkPath) {
        if (!TextUtils.isEmpty(apkPath)) {
            deleteFile(new File(apkPath));
        }
        SdkConfig.setUpdatePath("");
        SdkConfig.setUpdateVersion("");
    }

    /** Makes the file (and its folders) when missing; true when it exists afterwards. */
    public static boolean ensureFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.delete());
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
