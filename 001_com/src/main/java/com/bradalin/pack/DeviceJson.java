/*
 * Builds a JSON string that holds the device id and the client id from DeviceInfo, under the keys
 * sdkDeviceId and sdkClientId.
 */
package com.bradalin.pack;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceJson {
    public static final int SUCCESS_CODE = 0;
    private int code = SUCCESS_CODE;

    private DeviceJson() { }

    public static DeviceJson create() {
        return new DeviceJson();
    }

    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("sdkDeviceId", DeviceInfo.getInstance().getDeviceId());
            jo.put("sdkClientId", DeviceInfo.getInstance().getClientId());
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException; the caller then gets this plain text
        // instead of JSON.
        return "sdk init success.";
    }
}
