/*
 * Serialises client identity into a JSON string and splits URL query strings into maps.
 * buildCommonParams reads platform, game, member, user, device and app-version values at call
 * time, so their getters must already hold values when it runs. parseQueryParams relies on
 * extractQuery to cut away the text before the first question mark.
 */
package com.bradalin.pack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {

    public static String buildCommonParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("pid", SdkConfig.getPlatformId());
            params.put("gid", SdkConfig.getGameId());
            params.put("p_mid", SdkConfig.getPlatformMemberId());
            params.put("mid", SdkConfig.getMemberId());
            params.put("device_id", DeviceInfo.getInstance().getDeviceId());
            params.put("version", AppInfo.getVersionName(WdSdkImpl.getActivity().getPackageName()));
            params.put("sdkver", "2.1.0");
            // Whole seconds since the epoch as text: 12345 ms would become "12".
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("uname", SdkConfig.getUname());
            params.put("uid", SdkConfig.getUserId());
            params.put("token", SdkConfig.getAccessToken());
            params.put("client_id", DeviceInfo.getInstance().getClientId());
            params.put("client_idv", DeviceInfo.getInstance().getClientIdv());
            return params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a put throws JSONException; callers then get an empty string, not
        // null.
        return "";
    }

    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        String query = extractQuery(url);
        if (query == null) {
            return params;
        }

        // Pairs are stored as written, without URL decoding, and a repeated key keeps its last
        // value. For "a=1&b&c=d=e" the map is a→1, b→"" and c→d, with "=e" dropped.
        String[] pairs = query.split("[&]");
        for (String pair : pairs) {
            String[] keyValuePair = pair.split("[=]");
            if (keyValuePair.length > 1) {
                params.put(keyValuePair[0], keyValuePair[1]);
            } else {
                // An empty segment, as between "&&", splits to a single empty string and is
                // skipped here.
                if (!keyValuePair[0].isEmpty()) {
                    params.put(keyValuePair[0], "");
                }
            }
        }
        return params;
    }

    // Returns the part after the first '?', or null when there is none.
    private static String extractQuery(String url) {
        // Trailing empty pieces are dropped by split, so "page?" yields one piece and null. For
        // "a?b?c" only "b" comes back, and "?x" gives "x".
        String[] components = url.split("[?]");
        if (url.length() <= 1 || components.length <= 1 || components[1] == null) {
            return null;
        } else {
            return components[1];
        }
    }
}
