/*
 * Keeps a lazily created shared instance and a static method that packs an action result into a
 * string map.
 */
package com.mirero.msdk.util;

import java.util.HashMap;
import java.util.Map;

public final class ReportHelper {
    private static ReportHelper instance;
    private static int timeoutMillis = 180000;
    private boolean initialized = false;

    public static ReportHelper getInstance() {
        if (instance == null) {
            instance = new ReportHelper();
        }
        return instance;
    }

    public static void reportAction(Boolean successful, int code, String msg) {
        Map hashMap = new HashMap();
        hashMap.put("code", String.valueOf(code));
        hashMap.put("msg", msg);
        // true maps to status 1 and false to 2. A null Boolean throws NullPointerException when
        // unboxed.
        hashMap.put("actionStatus", String.valueOf(successful ? 1 : 2));
        hashMap.put("actionMsg", msg);
    }
}
