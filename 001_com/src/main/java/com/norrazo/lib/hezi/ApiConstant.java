/*
 * Holds mutable static API settings; GameConfig007 replaces NORRAZO_init once its channel download
 * succeeds.
 */
package com.norrazo.lib.hezi;

public class ApiConstant {
    public static String NORRAZO_HOST_BASE = "https://api.game-vendor.example";

    public static String NORRAZO_init = "appInit";

    public static void initAPI() {
    }

}
