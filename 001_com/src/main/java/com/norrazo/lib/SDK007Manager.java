/*
 * Routes a game's init, login, logout, pay, exit and lifecycle calls to ChannelSDKUtil, and hands
 * the plugin's results back to the caller's listeners. Init runs as a chain. initSDK reads an
 * asset config, and when it asks for it, passes through privacy consent (saved in
 * SharedPreferences), then a permission check, then initSDK_ks (OAID and TurboAgent setup), and
 * ends in initSDK_init. Otherwise it goes straight to initSDK_init. The public calls store
 * listener fields, and sdkInterface, passed to the channel through createLaunchParameter, reads
 * them when results arrive. Lifecycle forwarding needs initApp, and permission resumption needs
 * the host to forward onRequestPermissionsResult.
 */
package com.norrazo.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.norrazo.lib.app.PermissionsManager;
import com.norrazo.lib.channel.ChannelSDKUtil;
import com.norrazo.lib.channel.utils.TokenPresenter;
import com.norrazo.lib.core.SDKCore;
import com.norrazo.lib.cp.LogoutResult;
import com.norrazo.lib.cp.UserResult;
import com.norrazo.lib.dialog.SDKPrivacyPolicyDialog;
import com.norrazo.lib.dialog.SDKPrivacyPolicyDialogResultListener;
import com.norrazo.lib.listener.OnExitListener;
import com.norrazo.lib.listener.OnInitListener;
import com.norrazo.lib.listener.OnLoginListener;
import com.norrazo.lib.listener.OnLogoutListener;
import com.norrazo.lib.listener.PayCallback;
import com.norrazo.lib.utils.Log91;
import com.norrazo.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.bridge.HostToPluginBridge;
import com.norrazo.plugin.bridge.LaunchParameter;
import com.norrazo.plugin.bridge.SDKInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance; all state lives in this one instance, so a
 * second initSDK call replaces the activity and init listener of the first.
 */
public class SDK007Manager {

    /**
     * Set by initSDK. While it is null, every lifecycle forwarder returns early. initSDK_ks opens
     * its assets through this field rather than its own argument, so initSDK must have run first.
     */
    private Activity mContext;

    /**
     * Each listener field is overwritten by the call that takes it, so only the most recent
     * listener receives the next matching result from sdkInterface.
     */
    private OnInitListener mOnInitListener;
    private OnLoginListener mLoginCallback;
    private OnExitListener mExitListener;
    private PayCallback mPayCallback;

    /**
     * Handed to the channel in createLaunchParameter; every message the plugin sends to the host
     * is passed unchanged to ChannelSDKUtil.pluginMessage.
     */
    private HostToPluginBridge bridge = new HostToPluginBridge() {
        @Override
        public void pluginMessage(Object data) {
            ChannelSDKUtil.pluginMessage(data);
        }
    };

    private OnLogoutListener mOnLogoutListener;

    private static boolean sdkInit = false;

    private Application mApplication;

    private static SDK007Manager instance;

    private SDK007Manager() {
    }

    /**
     * Creates the instance lazily on first use; the class lock keeps two threads that race on
     * first use from each building one.
     */
    public static SDK007Manager getInstance() {
        if (instance == null) {
            synchronized (SDK007Manager.class) {
                if (instance == null) {
                    instance = new SDK007Manager();
                }
            }
        }
        return instance;
    }


    /**
     * Keeps the Application and registers lifecycle callbacks. Each callback ignores any activity
     * other than the one stored by initSDK, so only that activity's start, resume, pause, stop and
     * destroy reach the channel. Calling this twice registers twice and doubles every forwarded
     * event.
     */
    public void initApp(Application application) {
        this.mApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if ((null == mContext) || (mContext != activity))
                    return;
                SDK007Manager.this.onStart();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if ((null == mContext) || (mContext != activity))
                    return;
                SDK007Manager.this.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if ((null == mContext) || (mContext != activity))
                    return;
                SDK007Manager.this.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if ((null == mContext) || (mContext != activity))
                    return;
                SDK007Manager.this.onStop();
            }

            // Returns either way; save-state is never forwarded to the channel.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (null == mContext)
                    return;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if ((null == mContext) || (mContext != activity))
                    return;
                SDK007Manager.this.onDestroy();
            }
        });
    }

    /**
     * Finds this process's name by matching its pid against the running-process list; if several
     * entries matched, the last would win. Returns null when nothing matches or when the lookup
     * throws, and initSDK_ks then treats the process as not the main one.
     */
    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String currentProcName = null;
            for (ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    currentProcName = procInfo.processName;
                }
            }
            return currentProcName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A stored OAID ends the method at once. Otherwise MdidSdkHelper is asked, and the value is
     * saved only inside the callback, which may run later on another thread, so the caller's chain
     * continues without it.
     */
    private void initOAID(Context context) {

        if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getOAID(context))) {
            Log91.e("OaId  ===> " + SharedPreferencesUtils.getInstance().getOAID(context));
            return;
        }

        try {
            int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    // A null supplier stores nothing, so the next call to initOAID asks again.
                    if (supplier == null) {
                        return;
                    }
                    Log91.e("oaid == " + supplier.getOAID() + " vaid == " + supplier.getVAID() + " aaid == " + supplier.getAAID());
                    SharedPreferencesUtils.getInstance().putOAID(context, supplier.getOAID());
                }
            });
            // These return codes only produce a log line; none of them stops the init chain, and
            // the catch below turns any Throwable into a log line as well.
            if (code == 1008612) {
                Log91.e("不支持的设备");
            } else if (code == 1008613) {
                Log91.e("加配置文件出错");
            } else if (code == 1008611) {
                Log91.e("不支持的设备厂商");
            } else if (code == 1008614) {
                Log91.e("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (code == 1008615) {
                Log91.e("反射调用出错");
            }
        } catch (Throwable e) {
            Log91.e("initOaId: " + e);
        }
    }

    /**
     * Static, so once the consent dialog has been shown, later init calls in the same process
     * return without initializing until the user answers it.
     */
    public static boolean isShowDialog = false;

    /**
     * A missing asset or bad JSON is only printed and falls through to a direct initSDK_init. Only
     * the exact string "1" takes the consent path, which returns early so initSDK_init is not run
     * twice.
     */
    public void initSDK(Activity mainActivity, OnInitListener listener) {
        this.mOnInitListener = listener;
        this.mContext = mainActivity;
        String json = "";
        try {
            InputStream is = mContext.getAssets().open("jsq007live_config.json");
            json = convertStreamToString(is);
            JSONObject jsonObject = new JSONObject(json);

            String is_show_privary_dialog = jsonObject.optString("is_show_privary_dialog");
            if (is_show_privary_dialog.equals("1")) {
                initSDK_show_privary_dialog(mainActivity, listener);
                return;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initSDK_init(mainActivity, listener);
    }


    public void initSDK_show_privary_dialog(final Activity mainActivity, final OnInitListener listener) {

        SharedPreferences sharedPrefs = mainActivity.getSharedPreferences("007LivePrivatePolicyDialog", Context.MODE_PRIVATE);
        // A stored true skips the dialog entirely on later launches and goes straight to the
        // permission step.
        boolean isAgree = sharedPrefs.getBoolean("isAgree", false);
        if (isAgree) {
            initSDK_request_permission(mainActivity, listener);
        } else {
            if (isShowDialog) return;
            new SDKPrivacyPolicyDialog(mainActivity, new SDKPrivacyPolicyDialogResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    SharedPreferences sharedPrefs = mainActivity.getSharedPreferences("007LivePrivatePolicyDialog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("isAgree", true);
                    // commit writes synchronously, so the consent flag is saved before the chain
                    // continues.
                    editor.commit();
                    initSDK_request_permission(mainActivity, listener);
                }

                @Override
                public void onFail(int code, String message) {
                    // Refusing consent finishes the activity and ends the whole process, so the
                    // init listener never receives a result.
                    mContext.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }).show();
            isShowDialog = true;
        }
    }

    /**
     * With a permission missing, this only starts the request and stops. The chain resumes in
     * onRequestPermissionsResult, which calls initSDK_ks once the grant arrives.
     */
    public void initSDK_request_permission(Activity mainActivity, OnInitListener listener) {
        if (!PermissionsManager.hasPermissions(mainActivity)) {
            PermissionsManager.requestPermissions(mainActivity);
        } else {
            initSDK_ks(mainActivity, listener);
        }
    }

    public void initSDK_ks(Activity mainActivity, OnInitListener listener) {
        initOAID(mainActivity);
        // TurboAgent is set up only when the process name equals the package name, i.e. the
        // default process; a null name or any other process skips it but still reaches
        // initSDK_init.
        if (mainActivity.getPackageName().equals(getProcessName(mainActivity))) {
            String appId = "", appName = "";
            String json = "";
            try {
                InputStream is = mContext.getAssets().open("jsq007live_config.json");
                json = convertStreamToString(is);
                JSONObject jsonObject = new JSONObject(json);

                appId = jsonObject.optString("ks_appid");
                appName = jsonObject.optString("ks_app_english_name");
                // Absent config keys give empty strings from optString. The channel string is
                // fixed and debug logging is always on.
                TurboConfig.TurboConfigBuilder configBuilder = TurboConfig.TurboConfigBuilder.create(mainActivity)
                        .setAppId(appId) // 设置 AppId
                        .setAppName(appName) // 设置App名字
                        .setAppChannel("sydd") // 设置App渠道
                        .setEnableDebug(true); // 设置开启DebugLog开关
                // 构造TurboConfig
                TurboAgent.init(configBuilder.build());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached whether or not the TurboAgent setup succeeded or ran at all.
        initSDK_init(mainActivity, listener);
    }

    /**
     * 初始化SDK
     */
    public void initSDK_init(Activity mainActivity, OnInitListener listener) {
        // The wrapper reports to the mOnInitListener field, set by initSDK, rather than to the
        // listener argument. Init results can also arrive through sdkInterface.initSuccess and
        // initFail.
        ChannelSDKUtil.initSDK(mainActivity, createLaunchParameter(mainActivity, bridge), new OnInitListener() {
            @Override
            public void onSuccess() {
                mOnInitListener.onSuccess();
            }

            @Override
            public void onFail(String msg) {
                mOnInitListener.onFail(msg);
            }
        });
    }

    /**
     * Sizes the buffer from available() and fills it with one read, then decodes it as UTF-8. On
     * IOException it returns "", which makes the callers' JSONObject constructor throw a
     * JSONException that they catch.
     */
    private String convertStreamToString(InputStream is) {
        try {
            byte buffer[] = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 登录
     */
    public void login(OnLoginListener loginCallback) {
        this.mLoginCallback = loginCallback;
        ChannelSDKUtil.login();
    }

    /**
     * 登出
     */
    public void logout() {
        ChannelSDKUtil.logout();
    }

    /**
     * 支付
     */
    public void pay(Map<String, String> info, PayCallback payCallback) {
        this.mPayCallback = payCallback;
        ChannelSDKUtil.pay(info);
    }

    /**
     * 退出游戏
     */
    public void exit(OnExitListener listener) {
        this.mExitListener = listener;
        ChannelSDKUtil.exit();
    }

    public void setOnLogoutListener(OnLogoutListener listener) {
        this.mOnLogoutListener = listener;
    }

    /**
     * 设置角色信息
     */
    public void setRoleInfo(Map<String, String> info) {
        ChannelSDKUtil.setRoleInfo(info);
    }

    // 插件-> 回调宿主方法

    private SDKInterface sdkInterface = new SDKInterface() {
        @Override
        public void initSuccess() {
            if (mOnInitListener != null) {
                mOnInitListener.onSuccess();
            }
        }

        @Override
        public void initFail() {
            if (mOnInitListener != null) {
                mOnInitListener.onFail("初始化失败");
            }
        }

        @Override
        public void loginResult(int code, String msg, Bundle bundle) {
            if (mLoginCallback != null) {
                UserResult userResult = new UserResult();
                userResult.setResultCode(code);
                userResult.setResultMsg(msg);
                // A null bundle yields a result carrying only code and message. A missing
                // plugin_ageStatus reads as 0 through getInt.
                if (bundle != null) {
                    userResult.setUserId(bundle.getString("plugin_userId"));
                    userResult.setToken(bundle.getString("plugin_token"));
                    userResult.setAuth(bundle.getString("plugin_auth"));
                    userResult.setTimeStamp(bundle.getString("plugin_timeStamp"));
                    userResult.setAgeStatus(bundle.getInt("plugin_ageStatus"));
                    userResult.setBirthday(bundle.getString("plugin_birthday"));
                    userResult.setExtra_param(bundle.getString("plugin_extra_param"));
                    userResult.setLoginUrl(bundle.getString("plugin_loginUrl"));
                }
                mLoginCallback.onFinish(userResult);
            }
        }

        @Override
        public void logoutResult(int code, String msg) {
            if (mOnLogoutListener != null) {
                mOnLogoutListener.onLogoutResult(new LogoutResult(code, msg));
            }

            // Polling is stopped on every logout result, whatever the code and whether or not a
            // listener is set.
            TokenPresenter.getPresenter().stopSDKPolling();
        }

        @Override
        public void exitResult(int code) {
            if (mExitListener != null) {
                if (code == 1) {
                    mExitListener.onSuccess();
                } else {
                    mExitListener.onFail("取消退出");
                }
            }
        }

        @Override
        public void payResult(int code, String msg, Bundle bundle) {
            if (mPayCallback != null) {
                // Only code 1 is a successful payment; any other code goes to onFailure with msg
                // as the message.
                if (code == 1) {
                    mPayCallback.onSuccess(bundle);
                } else {
                    mPayCallback.onFailure(code, msg);
                }
            }
        }
    };

    /**
     * These five forwarders do nothing until initSDK has stored an activity, so lifecycle events
     * before init never reach the channel.
     */
    public void onStart() {
        if (null == mContext) return;
        ChannelSDKUtil.onStart(mContext);
    }

    public void onResume() {
        if (null == mContext) return;
        ChannelSDKUtil.onResume(mContext);
    }

    public void onPause() {
        if (null == mContext) return;
        ChannelSDKUtil.onPause(mContext);
    }

    public void onStop() {
        if (null == mContext) return;
        ChannelSDKUtil.onStop(mContext);
    }

    public void onDestroy() {
        if (null == mContext) return;
        ChannelSDKUtil.onDestroy(mContext);
    }


    /**
     * Forwarded unconditionally, even before init.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelSDKUtil.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For this channel, the flow restarts at initSDK_ks only if the first permission of the
        // init request is granted. A denial leaves initialization unfinished, and no init callback
        // fires. Other channels receive the raw permission result.
        if (ChannelSDKUtil.is007Channel()) {
            if (requestCode == PermissionsManager.PER_INIT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initSDK_ks(mContext, mOnInitListener);
            }
        } else {
            ChannelSDKUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Packs everything the channel plugin needs to talk back to the host: the event observable
     * from SDKCore, the bridge for plugin messages, and sdkInterface for operation results.
     */
    private LaunchParameter createLaunchParameter(Activity mainActivity, HostToPluginBridge hostToPluginBridge) {
        LaunchParameter launchParameter = new LaunchParameter(mainActivity);
        launchParameter.setHostObservable(SDKCore.getEventObservable());
        launchParameter.setHostToPluginBridge(hostToPluginBridge);
        launchParameter.setSdkInterface(sdkInterface);
        return launchParameter;
    }

    /**
     * Returns null until initSDK has run.
     */
    public Activity getContext() {
        return mContext;
    }
}
