// Stand-in for the Analysys analytics SDK (com.analysys): keeps, in order, every call it receives,
// and sends nothing.
package com.analysys;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AnalysysAgent {

    /**
     * Each call as its method name followed by its arguments (the Context left out).
     */
    public static final List<List<Object>> RECEIVED = new ArrayList<>();

    private static synchronized void receive(Object... call) {
        RECEIVED.add(Arrays.asList(call));
    }

    public static void setDebugMode(Context context, int debugMode) {
        receive("setDebugMode", debugMode);
    }

    public static void identify(Context context, String distinctId) {
        receive("identify", distinctId);
    }

    public static void init(Context context, AnalysysConfig config) {
        receive("init", config);
    }

    public static void setUploadURL(Context context, String url) {
        receive("setUploadURL", url);
    }

    public static void alias(Context context, String aliasId) {
        receive("alias", aliasId);
    }

    public static void profileSetOnce(Context context, String propertyName, Object propertyValue) {
        receive("profileSetOnce", propertyName, propertyValue);
    }

    public static void track(Context context, String eventName, Map<String, Object> eventInfo) {
        receive("track", eventName, eventInfo);
    }
}
