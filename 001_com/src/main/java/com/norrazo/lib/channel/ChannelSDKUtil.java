/*
 * Starts the channel plugin and forwards game calls to it. initSDK wraps the host's SDKInterface
 * through ChannelSDK and fetches the game config, then on the UI thread loads the plugin entry by
 * reflection and calls its init. Only after that init returns is SDKCore marked complete and its
 * queue drained, so events sent earlier wait for the plugin. The other methods pass game calls and
 * Activity callbacks to SdkHelper unchanged.
 */
package com.norrazo.lib.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norrazo.lib.core.SDKCore;
import com.norrazo.lib.hezi.GameConfig007;
import com.norrazo.lib.hezi.SdkHelper;
import com.norrazo.lib.listener.OnInitListener;
import com.norrazo.lib.utils.Log91;
import com.norrazo.plugin.bridge.LaunchParameter;

import java.util.Map;

/**
 * 渠道调度：initSDK 拉取游戏配置并启动插件，其余调用经 SdkHelper 以事件发给插件。
 */
public class ChannelSDKUtil {
    private static final String TAG = "norrazo_ChannelSDKUtil";
    /**
     * 插件入口类：public 无参构造，init(LaunchParameter) 接收宿主参数并订阅事件通道。
     */
    private static final String PLUGIN_ENTRY = "com.norrazo.plugin.api.SDK007Plugin";

    /**
     * Built once and kept, so a repeated initSDK calls init again on the same instance instead of
     * making a new one.
     */
    private static Object plugin;

    /**
     * Runs GameConfig007 first, then starts the plugin on the main thread. Init is reported once,
     * through listener: a config or plugin start failure here, otherwise the plugin's own
     * initSuccess / initFail (see ChannelSDK).
     */
    public static void initSDK(final Activity activity, final LaunchParameter launchParameter, final OnInitListener listener) {
        // Wrapped before the config fetch, since the plugin only sees launchParameter; this way
        // its init results reach listener and its login and logout pass through ChannelSDK.
        launchParameter.setSdkInterface(ChannelSDK.init(launchParameter.getSdkInterface(), listener));
        GameConfig007.initGameConfig(activity, new OnInitListener() {
            @Override
            public void onSuccess() {
                // Whatever thread GameConfig007 answers on, plugin start and the failure report
                // both run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPlugin(launchParameter, listener);
                    }
                });
            }

            @Override
            public void onFail(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(msg);
                    }
                });
            }
        });
    }

    private static void startPlugin(LaunchParameter launchParameter, OnInitListener listener) {
        Class<?> entry = loadPluginEntry();
        if (entry == null) {
            // Neither loader has the entry class; this is reported apart from a start failure
            // below.
            listener.onFail("插件加载失败");
            return;
        }
        try {
            if (plugin == null) {
                plugin = entry.getConstructor().newInstance();
            }
            // A throw inside the plugin's init arrives wrapped in InvocationTargetException and is
            // reported as a start failure, like a missing constructor or method.
            entry.getMethod("init", LaunchParameter.class).invoke(plugin, launchParameter);
        } catch (Exception e) {
            Log91.i(TAG, "插件启动失败: " + e);
            listener.onFail("插件启动失败");
            return;
        }
        // 插件已订阅事件通道，放行排队的事件
        SDKCore.hasComplete = true;
        // Reached only on success; a failed start above leaves hasComplete and the queue
        // untouched.
        SDKCore.managerQueue();
    }

    /**
     * The plugin entry through SDKCore's class loader when one is set, else the app's; null when
     * neither has it.
     */
    private static Class<?> loadPluginEntry() {
        ClassLoader loader = SDKCore.getSystemClassLoader();
        if (loader == null) {
            loader = ChannelSDKUtil.class.getClassLoader();
        }
        try {
            // loadClass does not initialise the class; its static initialisers run at the first
            // newInstance.
            return loader.loadClass(PLUGIN_ENTRY);
        } catch (ClassNotFoundException e) {
            Log91.i(TAG, "找不到插件入口: " + e.getMessage());
            return null;
        }
    }

    public static void login() {
        // This and every method below pass their arguments to SdkHelper unchanged and add no
        // checks of their own.
        SdkHelper.doLogin();
    }

    public static void logout() {
        SdkHelper.logout();
    }

    public static void pay(Map<String, String> info) {
        SdkHelper.doPay(info);
    }

    public static void exit() {
        SdkHelper.exit();
    }

    public static void setRoleInfo(Map<String, String> info) {
        SdkHelper.roleCreate(info);
    }

    public static void pluginMessage(Object data) {
        SdkHelper.pluginMessage(data);
    }

    public static void onStart(Context context) {
        SdkHelper.onStart(context);
    }

    public static void onResume(Context context) {
        SdkHelper.onResume(context);
    }

    public static void onPause(Context context) {
        SdkHelper.onPause(context);
    }

    public static void onStop(Context context) {
        SdkHelper.onStop(context);
    }

    public static void onDestroy(Context context) {
        SdkHelper.onDestroy(context);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True when the channel is this 007 plugin, i.e. its entry class can be loaded; then
     * SDK007Manager runs its own permission flow.
     */
    public static boolean is007Channel() {
        // Loads the class on every call, without caching and without creating the plugin.
        return loadPluginEntry() != null;
    }
}
