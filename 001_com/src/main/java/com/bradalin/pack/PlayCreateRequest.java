/*
 * Builds a payment creation request. It copies order fields from the caller's map under the same
 * keys, URL-decodes the goods text, and appends the caller's chosen way and channel.
 */
package com.bradalin.pack;

import java.net.URLDecoder;
import java.util.Map;

@RequestInfo(builder = PlayCreateRequestBuilder.class, url = "https://pay.sdkhost.example/api/v1/play/create")
public class PlayCreateRequest extends BaseRequest {
    public PlayCreateRequest(Map<String, String> map, String way, String channel) {
        buildParams(map, way, channel);
    }

    private void buildParams(Map<String, String> map, String way, String channel) {
        addParameter("pid", map.get("pid"));
        addParameter("gid", map.get("gid"));
        addParameter("mid", map.get("mid"));
        addParameter("m_order_no", map.get("m_order_no"));
        addParameter("goods_id", map.get("goods_id"));
        // goods_desc and goods_name must be present and URL-encoded, so "a+b%21" becomes "a b!".
        // URLDecoder.decode throws on a null value, so a missing key stops construction.
        addParameter("goods_desc", URLDecoder.decode(map.get("goods_desc")));
        addParameter("goods_name", URLDecoder.decode(map.get("goods_name")));
        addParameter("amt", map.get("amt"));
        addParameter("client", map.get("client"));
        addParameter("access_token", map.get("access_token"));
        addParameter("tm", map.get("tm"));
        // tm and sign are copied as given, and no signature is computed in this class.
        addParameter("sign", map.get("sign"));
        // way and channel are the caller's; neither is read from the map.
        addParameter("way", way);
        addParameter("channel", channel);
    }
}
