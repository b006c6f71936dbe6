package com.norrazo.lib.channel;

import android.os.Bundle;

import com.norrazo.lib.channel.utils.TokenPresenter;
import com.norrazo.lib.listener.OnInitListener;
import com.norrazo.plugin.bridge.SDKInterface;

/**
 * Holds the host's SDKInterface and the login session of the channel (the plugin_* Bundle of the
 * last successful login), which the token check sends.
 */
public class ChannelSDK {
    private static SDKInterface sdkInterface;
    private static Bundle loginInfo;

    /**
     * Keeps the host's SDKInterface and returns the one the plugin answers through: init results go
     * to the init listener only, a successful login opens the session and starts the token
     * polling, a successful logout ends it, and every result but init is passed on to the host.
     */
    static SDKInterface init(final SDKInterface hostInterface, final OnInitListener initListener) {
        sdkInterface = hostInterface;
        return new SDKInterface() {
            @Override
            public void initSuccess() {
                initListener.onSuccess();
            }

            @Override
            public void initFail() {
                initListener.onFail("初始化失败");
            }

            @Override
            public void loginResult(int code, String msg, Bundle bundle) {
                if (code == 1) {
                    loginInfo = bundle;
                    TokenPresenter.getPresenter().startSDKPolling();
                }
                hostInterface.loginResult(code, msg, bundle);
            }

            @Override
            public void logoutResult(int code, String msg) {
                if (code == 1) {
                    loginInfo = null;
                }
                hostInterface.logoutResult(code, msg);
            }

            @Override
            public void exitResult(int code) {
                hostInterface.exitResult(code);
            }

            @Override
            public void payResult(int code, String msg, Bundle bundle) {
                hostInterface.payResult(code, msg, bundle);
            }
        };
    }

    public static SDKInterface getSdkInterface() {
        return sdkInterface;
    }

    /**
     * Ends the session without reporting anything: the caller reports the logout itself.
     */
    public static void logout() {
        loginInfo = null;
    }

    /**
     * The plugin_* Bundle of the current login, or null when nobody is logged in.
     */
    public static Bundle getLoginInfo() {
        return loginInfo;
    }
}
