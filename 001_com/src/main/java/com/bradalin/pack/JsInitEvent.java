/*
 * Snapshot of init finishing. create builds the device JSON once through DeviceJson and stores its
 * string as initInfo, and toString renders ret and initInfo as a JSON object.
 */
package com.bradalin.pack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal init-finished event, posted by SdkServiceImpl.init; carries the device ids as the init
 * info.
 */
public class JsInitEvent {
    /**
     * No setter touches ret, so every instance reports 0.
     */
    private int ret = 0;
    private String initInfo;

    private JsInitEvent(String initInfo) {
        this.initInfo = initInfo;
    }

    public static JsInitEvent create() {
        return new JsInitEvent(DeviceJson.create().toJson());
    }

    public int getRet() {
        return ret;
    }

    public String getInitInfo() {
        return initInfo;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("ret", ret);
            json.put("initInfo", initInfo);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if building the JSON throws; it falls back to Object's default text.
        return super.toString();
    }
}
