/*
 * Asks the channel server about one order by posting order_sn to the queryOrder path, with
 * ChannelHttpUtils adding the game identity fields.
 */
package com.norrazo.lib.channel.pay;

import com.norrazo.lib.channel.net.ChannelHttpUtils;
import com.norrazo.lib.net.JsonCallback;

import java.util.HashMap;
import java.util.Map;

public class PayPresenter {

    /**
     * 查询订单：服务器只在订单已支付时返回成功，未支付走 onError。
     */
    public static void queryOrder(String order_sn, JsonCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_sn", order_sn);
        ChannelHttpUtils.post("queryOrder", params, callback);
    }
}
