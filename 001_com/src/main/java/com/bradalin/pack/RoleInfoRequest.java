/*
 * Sends role information for an action. The caller's role map is serialized into a JSON object
 * string in role_info, alongside the action and the stored access token.
 */
package com.bradalin.pack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@RequestInfo(builder = PartnerParamsInterceptor.class, url = "https://api.sdkhost.example/api/v1/role/index")
public class RoleInfoRequest extends BaseRequest {
    public RoleInfoRequest(String action, HashMap<String, String> roleInfo) {
        buildParams(action, roleInfo);
    }

    private void buildParams(String action, HashMap<String, String> roleInfo) {
        addParameter("action", action);
        addParameter("access_token", SdkConfig.getAccessToken());
        addParameter("role_info", infoToJson(roleInfo));
    }

    /**
     * Copies each entry into a flat JSON object, so {level=5} becomes {"level":"5"}. Key order
     * follows HashMap iteration and is unspecified. A JSONException, such as one from a null key,
     * makes the result an empty string.
     */
    private String infoToJson(HashMap<String, String> roleInfo) {
        JSONObject json = new JSONObject();
        try {
            for (String key : roleInfo.keySet()) {
                json.put(key, roleInfo.get(key));
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
