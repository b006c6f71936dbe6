/*
 * Probes for a class by name: Class.forName succeeds only when that class can be loaded, otherwise
 * the result is false.
 */
package com.norrazo.plugin.core.lib.utils;

public class CommonUtils {

    /**
     * 游戏是否接入了快手 TurboAgent
     */
    public static boolean isClassExists() {
        try {
            Class.forName("com.kwai.monitor.log.TurboAgent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
