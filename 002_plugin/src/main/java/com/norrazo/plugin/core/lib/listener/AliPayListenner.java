/*
 * Single callback that receives one string; JYPayDialog treats an empty string as a cue to query
 * the order.
 */
package com.norrazo.plugin.core.lib.listener;

/**
 * 下单支付接口的返回（支付链接或支付串）
 */
public interface AliPayListenner {
    void callBack(String data);
}
