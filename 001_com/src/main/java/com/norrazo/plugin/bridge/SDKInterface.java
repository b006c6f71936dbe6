/*
 * Callbacks the host implements; SDK007Plugin reports exit as 1 or 0 and a successful pay as 1.
 */
package com.norrazo.plugin.bridge;

import android.os.Bundle;

/**
 * 插件 -> 宿主 的结果回调。
 */
public interface SDKInterface {
    void initSuccess();

    void initFail();

    void loginResult(int code, String msg, Bundle bundle);

    void logoutResult(int code, String msg);

    void exitResult(int code);

    void payResult(int code, String msg, Bundle bundle);
}
