/*
 * Serializes any object to JSON with one shared, reused Gson instance.
 */
package com.norrazo.lib.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String beanToJSONString(Object bean) {
        return gson.toJson(bean);
    }
}
