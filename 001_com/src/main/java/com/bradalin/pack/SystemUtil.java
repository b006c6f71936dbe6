package com.bradalin.pack;

import android.os.Build;

public class SystemUtil {

    /** The device model, e.g. "Pixel 7". */
    public static String getDeviceName() {
        return Build.MODEL;
    }
}
