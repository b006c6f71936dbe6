/*
 * Static in-memory store of the last login response. The token getters return null when no
 * response is set, for example before login or after LoginPresenter clears it.
 */
package com.norrazo.plugin.core.lib.game;

import com.norrazo.plugin.core.data.JYLoginResult;

/**
 * 当前登录的 token（平台）和 small token（小号 auth），只在内存中保存
 */
public class JYLoginManager {
    private static JYLoginResult loginResult;

    public static void setLoginResult(JYLoginResult result) {
        loginResult = result;
    }

    public static JYLoginResult getLoginResult() {
        return loginResult;
    }

    public static String getLoginToken() {
        return loginResult == null ? null : loginResult.getToken();
    }

    public static String getSmallToken() {
        return loginResult == null ? null : loginResult.getSmall_token();
    }
}
