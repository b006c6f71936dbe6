package com.norrazo.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.game.ChannelGameActivity;
import com.example.game.Launcher;
import com.norritro.sdk.impl.ChannelshaoxingNoProxyApplication;
import com.norrazo.lib.channel.ChannelSDK;
import com.norrazo.lib.channel.utils.TokenPresenter;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.game.PlayerRoleManager;
import com.norrazo.plugin.core.lib.floatView.FloatViewManager;
import com.norrazo.plugin.core.lib.user.JYwanFloatDialog;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.Sdk007Api;

/**
 * The plugin as the channel game starts it: the local server on the example config's port, the game's
 * 初始化 and 登录 buttons, a new account registered in the plugin's login dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelshaoxingNoProxyApplication.class)
public abstract class ChannelGameStart {
    protected LocalServer server;
    protected Sdk007Api api;
    protected ActivityController<ChannelGameActivity> controller;
    protected ChannelGameActivity game;

    @Before
    public void start() throws Exception {
        server = new LocalServer(Launcher.PORT).start();
        api = Sdk007Api.install(server);
        freshProcess();
        controller = Robolectric.buildActivity(ChannelGameActivity.class).setup();
        game = controller.get();
        Launcher.press(game, "初始化");
        loop(() -> game.results.contains("afterInitSDK"));
        Launcher.press(game, "登录");
        loop(() -> ShadowDialog.getLatestDialog() != null);
        logIn(R.id.btn_sdk007_register);
    }

    /** "player 1&" in the plugin's login dialog, then the button (login or register). */
    protected void logIn(int button) {
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_sdk007_account)).setText("player 1&");
        ((EditText) login.findViewById(R.id.et_sdk007_password)).setText("secret1");
        login.findViewById(button).performClick();
        loop(() -> game.results.get(game.results.size() - 1).startsWith("afterLoginSDK"));
    }

    @After
    public void stop() {
        // 关掉本局的对话框：悬浮球页面和支付页面随之从 EventBus 注销
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        server.stop();
        freshProcess();
    }

    /** Statics live on between tests: nobody logged in, no role, ball or panel, no token polling. */
    public static void freshProcess() {
        GameSDKConstant.isLogin = false;
        GameSDKConstant.isLogining = false;
        PlayerRoleManager.savePlayerRole(null);
        JYwanFloatDialog.instance = null;
        FloatViewManager.instance = null;
        ReflectionHelpers.setStaticField(ToastUtil.class, "lastFlowBallToastTime", 0L);
        ChannelSDK.logout();
        TokenPresenter.getPresenter().stopSDKPolling();
    }

    protected static void loop(BooleanSupplier until) {
        assertTrue(Launcher.loop(until, 10));
    }

    protected static ShadowWebView web(WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /** The page finished loading (progress 100): the WebViewClient's hook as the engine calls it. */
    protected static void pageFinished(final WebView webView) {
        final Object provider = ReflectionHelpers.getField(webView.getView(), "mProvider");
        ReflectionHelpers.setField(webView.getView(), "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                provider.getClass().getInterfaces(), (proxy, method, args) -> method.getName().equals("getProgress") ? 100 : method.invoke(provider, args)));
        webView.getWebViewClient().onPageFinished(webView, web(webView).getLastLoadedUrl());
    }

    /** As on a device, the activity records say whether the game is paused (Robolectric leaves them unpaused). */
    protected static void markPaused(boolean paused) {
        for (Object record : ((Map<?, ?>) ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mActivities")).values()) {
            ReflectionHelpers.setField(record, "paused", paused);
        }
    }

    /** Clicks past the plugin's one-second click guard and its toast spacing. */
    protected static void click(View view) {
        ReflectionHelpers.setField(shadowOf(view).getOnClickListener(), "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ToastUtil.class, "lastToastTime", 0L);
        view.performClick();
    }

    protected static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sdk007_tv_loading_tips)).getText().toString();
    }
}
