/*
 * Reporting requests built on NetApi.post, so each one also carries appId, agentId and channelId.
 */
package com.norrazo.plugin.core.net;

import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.data.RoleData;
import com.norrazo.plugin.core.lib.constant.ApiConstant;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报接口：激活和角色
 */
public class TrackNetApi {

    /**
     * 激活上报，带上已保存的 OAID（可能为空）
     */
    public static void initActivation(JsonCallback<String> callback) {
        Map<String, String> map = new HashMap<>();
        // Reads the file shared with the host, so an OAID the host saved is sent; if none was
        // saved, "" is sent.
        map.put("oaid", SharedPreferencesUtils.getInstance().getOAID(SDK007.getInstance().getContext()));
        NetApi.post(ApiConstant.WAN91_USER_ACTIVATION, map, callback);
    }

    /**
     * The role map is sent as given, with the three identifiers added only where missing.
     */
    public static void roleCreate(Map<String, String> roleInfo, JsonCallback<RoleData> callback) {
        NetApi.post(ApiConstant.WAN91_USER_CREATEROLE, roleInfo, callback);
    }
}
