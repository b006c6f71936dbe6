package com.bradalin.pack;

import android.os.Environment;

/**
 * The shared external storage, where the saved accounts file lives.
 */
public class StorageUtil {

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
