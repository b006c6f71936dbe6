/*
 * Reports either success with data, or failure with a code and a message.
 */
package com.bradalin.gamesdk.core.api.callback;

/**
 * 初始化、登录、切换帐号、退出、上报角色和订单状态的结果。
 */
public interface WDCallback {
    /** info：成功时的数据（登录时为用户信息 JSON）。 */
    void onSuccess(String info);

    void onFailed(int code, String msg);
}
