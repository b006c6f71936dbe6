/*
 * Requests the payment ways for the gid and pid in the caller's map, stamped with the current
 * time.
 */
package com.bradalin.pack;

import java.util.Map;

@RequestInfo(builder = PayWayRequestBuilder.class, url = "https://pay.sdkhost.example/api/v1/way/lists")
public class PayWayListRequest extends BaseRequest {
    public PayWayListRequest(Map<String, String> map) {
        buildParams(map);
    }

    private void buildParams(Map<String, String> map) {
        addParameter("gid", map.get("gid"));
        addParameter("pid", map.get("pid"));
        // Gives whole seconds since the epoch, because integer division drops the milliseconds:
        // 12,345 ms gives "12".
        addParameter("tm", String.valueOf(System.currentTimeMillis() / 1000));
    }
}
