/*
 * Serializes any object to JSON text through one shared Gson instance.
 */
package com.norrazo.plugin.core.lib.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String beanToJSONString(Object object) {
        return gson.toJson(object);
    }
}
