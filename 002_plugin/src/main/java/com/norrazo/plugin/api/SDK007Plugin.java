package com.norrazo.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrazo.plugin.bridge.LaunchParameter;
import com.norrazo.plugin.bridge.SDKInterface;
import com.norrazo.plugin.core.api.CPCallback;
import com.norrazo.plugin.core.api.SDK007007Impl;
import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;
import com.norrazo.plugin.core.lib.listener.OnExitListener;
import com.norrazo.plugin.core.lib.listener.OnInitListener;
import com.norrazo.plugin.core.lib.listener.OnLoginListener;
import com.norrazo.plugin.core.lib.listener.OnLogoutListener;
import com.norrazo.plugin.core.lib.pay.PayCallback;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.tencent.smtt.sdk.ValueCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件入口：宿主按类名加载，调用 init(LaunchParameter)。之后宿主的事件（JSON {eventName, data}）经 HostObservable
 * 送到 update，转给 SDK007007Impl；结果经 LaunchParameter 中的 SDKInterface 回给宿主。
 */
public class SDK007Plugin implements Observer {

    public static Activity activity;
    public static String company_id = "";
    public static String login_logo;

    private static SDK007Plugin instance;

    public ValueCallback<Uri[]> valueCallback;
    public Uri cameraImageUri;

    private SDKInterface sdkInterface;

    public SDK007Plugin() {
        instance = this;
    }

    public static synchronized SDK007Plugin getInstance() {
        if (instance == null) {
            instance = new SDK007Plugin();
        }
        return instance;
    }

    public SDKInterface getSdkInterface() {
        return sdkInterface;
    }

    public void init(LaunchParameter launchParameter) {
        activity = launchParameter.getActivity();
        sdkInterface = launchParameter.getSdkInterface();
        SDK007007Impl impl = SDK007007Impl.getInstance();
        impl.init(activity.getApplication());
        impl.setOnLogoutListener(new OnLogoutListener() {
            @Override
            public void onLogoutResult(LogoutResult logoutResult) {
                CPCallback.onLogoutListener(logoutResult);
            }
        });
        launchParameter.getHostObservable().addObserver(this);
        // 游戏配置失败时在工作线程回调，结果统一在主线程交给宿主
        impl.initSDK(activity, new OnInitListener() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkInterface.initSuccess();
                    }
                });
            }

            @Override
            public void onFail(final String msg) {
                Log91.e("初始化失败：" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkInterface.initFail();
                    }
                });
            }
        });
    }

    @Override
    public void update(Observable observable, Object arg) {
        JSONObject event;
        try {
            event = new JSONObject(String.valueOf(arg));
        } catch (JSONException e) {
            Log91.d("宿主消息：" + arg);
            return;
        }
        String eventName = event.optString("eventName");
        JSONObject data = event.optJSONObject("data");
        SDK007007Impl impl = SDK007007Impl.getInstance();
        switch (eventName) {
            case "Loginsdk007":
                impl.login(new OnLoginListener() {
                    @Override
                    public void onFinish(UserResult userResult) {
                        CPCallback.onLoginCallback(userResult);
                    }
                });
                break;
            case "Logoutsdk007":
                impl.logout();
                break;
            case "Exitsdk007":
                impl.exit(new OnExitListener() {
                    @Override
                    public void onSuccess() {
                        sdkInterface.exitResult(1);
                    }

                    @Override
                    public void onFail(String msg) {
                        sdkInterface.exitResult(0);
                    }
                });
                break;
            case "Paysdk007":
                impl.pay(toMap(data), new PayCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        sdkInterface.payResult(1, "支付成功", bundle);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        sdkInterface.payResult(code, msg, null);
                    }
                });
                break;
            case "GameAccountsdk007":
                impl.setGameAccount(toMap(data));
                break;
            case "RoleCreatesdk007":
                impl.roleCreate(toMap(data));
                break;
            case "onResume007":
                impl.onResume();
                break;
            case "onPause007":
                impl.onPause();
                break;
            case "onActivityResult007":
                onActivityResult(data);
                break;
            default:
                Log91.d("未知事件：" + eventName);
                break;
        }
    }

    /**
     * 宿主转来的 onActivityResult（请求码、结果码为字符串，data 为 Uri 字符串）还原后交给 SDK007007Impl
     */
    private void onActivityResult(JSONObject data) {
        if (data == null) {
            return;
        }
        String uri = data.optString("data");
        SDK007007Impl.getInstance().onActivityResult(Integer.parseInt(data.optString("requestCode", "0")),
                Integer.parseInt(data.optString("resultCode", "0")), TextUtils.isEmpty(uri) ? null : new Intent().setData(Uri.parse(uri)));
    }

    private static Map<String, String> toMap(JSONObject data) {
        Map<String, String> map = new HashMap<>();
        if (data == null) {
            return map;
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, data.optString(key));
        }
        return map;
    }
}
