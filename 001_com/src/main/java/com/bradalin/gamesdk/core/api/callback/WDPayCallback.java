/*
 * Same shape as WDCallback, but kept as a separate type for payments.
 */
package com.bradalin.gamesdk.core.api.callback;

/**
 * 支付结果。客户端成功只表示支付流程走完，到账以服务端为准。
 */
public interface WDPayCallback {
    void onSuccess(String info);

    void onFailed(int code, String msg);
}
