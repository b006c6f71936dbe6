/*
 * Builds an order query carrying m_order_no and access_token. The values come either from an order
 * number plus the stored SdkConfig token, or from a caller's map.
 */
package com.bradalin.pack;

import java.util.Map;

@RequestInfo(builder = SignParamsProcessor.class, url = "https://pay.sdkhost.example/api/v1/query/index")
public class OrderQueryV1Request extends BaseRequest {
    public OrderQueryV1Request(String orderNo) {
        addParameter("m_order_no", orderNo);
        addParameter("access_token", SdkConfig.getAccessToken());
    }

    private void buildParams(Map<String, String> map) {
        // The map must use exactly the keys m_order_no and access_token, and any other entries are
        // ignored.
        addParameter("m_order_no", map.get("m_order_no"));
        addParameter("access_token", map.get("access_token"));
    }

    public OrderQueryV1Request(Map<String, String> map) {
        buildParams(map);
    }
}
