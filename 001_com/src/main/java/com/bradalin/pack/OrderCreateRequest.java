/*
 * Renames the caller's payment map, keyed by pay-prefixed names, into the order-creation request's
 * server fields, and adds a fixed SDK version and the stored access token.
 */
package com.bradalin.pack;

import java.util.HashMap;

@RequestInfo(builder = CommonParamsInterceptor.class, url = "https://order.sdkhost.example/api/v3/mygame/order")
public class OrderCreateRequest extends BaseRequest {
    public OrderCreateRequest(HashMap<String, String> hashMap) {
        buildParams(hashMap);
    }

    private void buildParams(HashMap<String, String> hashMap) {
        // Each source key feeds exactly one request field, for example payMoney becomes amt. A key
        // missing from the map gives null from get.
        addParameter("amt", hashMap.get("payMoney"));
        addParameter("game_order_no", hashMap.get("payOrderId"));
        addParameter("goods_id", hashMap.get("payGoodsId"));
        addParameter("goods_desc", hashMap.get("payGoodsDesc"));
        addParameter("goods_name", hashMap.get("payOrderName"));
        addParameter("role_name", hashMap.get("payRoleName"));
        addParameter("role_id", hashMap.get("payRoleId"));
        addParameter("role_level", hashMap.get("payRoleLevel"));
        addParameter("server_id", hashMap.get("payServerId"));
        addParameter("server_name", hashMap.get("payServerName"));
        addParameter("game_ext", hashMap.get("payExt"));
        addParameter("sdk_ver", "2.1.0");
        // The token is read from SdkConfig when this request is constructed, so it is whatever
        // token is stored at that moment.
        addParameter("access_token", SdkConfig.getAccessToken());
        addParameter("game_sign", hashMap.get("payGameSign"));
    }
}
