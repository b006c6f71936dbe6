package com.bradalin.pack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends role data for an action; the role map is serialised into a single JSON string field.
 */
@RequestInfo(builder = PartnerParamsInterceptor.class, url = "https://api.sdkhost.example/api/v1/role/index")
public class RoleInfoRequest extends BaseRequest {
    public RoleInfoRequest(String str, HashMap<String, String> hashMap) {
        buildParams(str, hashMap);
    }

    private void buildParams(String str, HashMap<String, String> hashMap) {
        addParameter("action", str);
        // The token is taken from SdkConfig, not from the role map.
        addParameter("access_token", SdkConfig.getAccessToken());
        addParameter("role_info", infoToJson(hashMap));
    }

    /**
     * Copies every map entry into one JSON object. Key order follows HashMap iteration, so it is
     * not fixed.
     */
    private String infoToJson(HashMap<String, String> hashMap) {
        JSONObject jSONObject = new JSONObject();
        String key;
        try {
            for (String str : hashMap.keySet()) {
                jSONObject.put(str, hashMap.get(str));
            }
            return jSONObject.toString();
        } catch (JSONException e) {
            // If the JSON cannot be built, an empty string is sent as role_info instead of failing
            // the request.
            key = "";
            e.printStackTrace();
            return key;
        }
    }
}
