/*
 * Turns plugin login and logout results into calls on the host's SDKInterface, which it reaches
 * through SDK007Plugin.getInstance(), so SDK007Plugin.init must already have stored that
 * interface.
 */
package com.norrazo.plugin.core.api;

import android.os.Bundle;

import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;

/**
 * 把登录、注销结果交给宿主的 SDKInterface，登录结果放进 plugin_* Bundle
 */
public class CPCallback {

    public static void onLoginCallback(UserResult userResult) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin_userId", userResult.getUserId());
        // plugin_userId, plugin_token and plugin_auth are the keys ChannelHttpUtils.checkAuth
        // reads back.
        bundle.putString("plugin_token", userResult.getToken());
        bundle.putString("plugin_auth", userResult.getAuth());
        bundle.putString("plugin_timeStamp", userResult.getTimeStamp());
        // Stored as an int, so a reader must use getInt, not getString.
        bundle.putInt("plugin_ageStatus", userResult.getAgeStatus());
        bundle.putString("plugin_birthday", userResult.getBirthday());
        bundle.putString("plugin_extra_param", userResult.getExtra_param());
        bundle.putString("plugin_loginUrl", userResult.getLoginUrl());
        // The result code and message go to the host unchanged; only the details are repackaged.
        SDK007Plugin.getInstance().getSdkInterface().loginResult(userResult.getResultCode(), userResult.getResultMsg(), bundle);
    }

    public static void onLogoutListener(LogoutResult logoutResult) {
        SDK007Plugin.getInstance().getSdkInterface().logoutResult(logoutResult.getCode(), logoutResult.getResultMsg());
    }
}
