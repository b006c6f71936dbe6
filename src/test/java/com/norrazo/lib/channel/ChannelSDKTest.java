/*
 * ChannelSDK.init hands back an SDKInterface for the plugin to call, keeps the host interface and
 * an init listener, and forwards each result to one of them. All answers are recorded in one list,
 * so a single equality check proves both the routing and the order. Login state is static, so
 * tearDown logs out and stops the token presenter's polling to keep later tests clean.
 */
package com.norrazo.lib.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.norrazo.lib.channel.utils.TokenPresenter;
import com.norrazo.lib.listener.OnInitListener;
import com.norrazo.plugin.bridge.SDKInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * What the plugin answers through: init reaches the init listener only (one report), the rest
 * reaches the host's SDKInterface, and a login opens the session the token check sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSDKTest {
    private final List<String> calls = new ArrayList<>();

    private final SDKInterface host = new SDKInterface() {
        public void initSuccess() { calls.add("host.initSuccess"); }
        public void initFail() { calls.add("host.initFail"); }
        public void loginResult(int code, String msg, Bundle bundle) { calls.add("host.login " + code); }
        public void logoutResult(int code, String msg) { calls.add("host.logout " + code + " " + msg); }
        public void exitResult(int code) { calls.add("host.exit " + code); }
        public void payResult(int code, String msg, Bundle bundle) { calls.add("host.pay " + code + " " + msg); }
    };

    private final OnInitListener listener = new OnInitListener() {
        public void onSuccess() { calls.add("init ok"); }
        public void onFail(String msg) { calls.add("init fail " + msg); }
    };

    @After
    public void tearDown() {
        ChannelSDK.logout();
        TokenPresenter.getPresenter().stopSDKPolling();
    }

    @Test
    public void initGoesToTheListenerOnlyAndLoginOpensTheSession() {
        // The returned interface is what the plugin calls; getSdkInterface gives back the host
        // itself.
        SDKInterface plugin = ChannelSDK.init(host, listener);
        assertSame(host, ChannelSDK.getSdkInterface());
        plugin.initSuccess();
        // A failed init reaches the listener with a fixed message and never the host.
        plugin.initFail();
        Bundle login = new Bundle();
        login.putString("plugin_token", "t1");
        plugin.loginResult(-1, "失败", null);
        // A failed login is passed on to the host but stores no login info.
        assertNull(ChannelSDK.getLoginInfo());
        plugin.loginResult(1, "ok", login);
        // A login with code 1 stores the very Bundle it was given.
        assertSame(login, ChannelSDK.getLoginInfo());
        plugin.payResult(-1, "取消", null);
        plugin.exitResult(1);
        plugin.logoutResult(-1, "未登录");
        // A failed logout keeps the session; only logout code 1 clears it.
        assertSame(login, ChannelSDK.getLoginInfo());
        plugin.logoutResult(1, "ok");
        assertNull(ChannelSDK.getLoginInfo());
        // Pay, exit and both logout results reach the host with their code and message unchanged.
        assertEquals(List.of("init ok", "init fail 初始化失败", "host.login -1", "host.login 1",
                "host.pay -1 取消", "host.exit 1", "host.logout -1 未登录", "host.logout 1 ok"), calls);
    }
}
