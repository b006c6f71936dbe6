/*
 * Implements the SDK entry points as a single shared object. init keeps the application; initSDK
 * then loads game config, builds the HTTP client and fetches init data and order tips into
 * GameSDKConstant flags before reporting success. Login, logout, pay and exit find the current
 * foreground activity through getActivity and run their presenter or dialog on its UI thread;
 * login, logout and pay report an error when there is none, while exit just returns. The listeners
 * passed in are kept in fields that other code reads through the getters, and the lifecycle hooks
 * show or hide the float ball and deliver web file-chooser results.
 */
package com.norrazo.plugin.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwai.monitor.log.TurboAgent;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;
import com.norrazo.plugin.core.data.InItResult;
import com.norrazo.plugin.core.data.OrderTipsResult;
import com.norrazo.plugin.core.lib.constant.ApiConstant;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.floatView.FloatViewManager;
import com.norrazo.plugin.core.lib.game.JYTrackManager;
import com.norrazo.plugin.core.lib.game.RolePresenter;
import com.norrazo.plugin.core.lib.listener.OnExitListener;
import com.norrazo.plugin.core.lib.listener.OnInitListener;
import com.norrazo.plugin.core.lib.listener.OnLoginListener;
import com.norrazo.plugin.core.lib.listener.OnLogoutListener;
import com.norrazo.plugin.core.lib.listener.Wan91DialogListener;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.core.lib.pay.JYWanPayPresenter;
import com.norrazo.plugin.core.lib.pay.PayCallback;
import com.norrazo.plugin.core.lib.utils.ActivityUtils;
import com.norrazo.plugin.core.lib.utils.CommonUtils;
import com.norrazo.plugin.core.lib.utils.JYGameConfig;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.CustomLoggerInterceptor;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.easypermissions.PermissionsManager;
import com.norrazo.plugin.libs.event.bean.ActivityLife;
import com.norrazo.plugin.windows.JYWanExitDialog;
import com.suny.libs.net.OkHttpUtils;
import com.tencent.smtt.sdk.ValueCallback;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Callers get the one object through getInstance; the private constructor stops other code from
 * creating more.
 */
public class SDK007007Impl extends SDK007 {

    private static final String TAG = "YTSSDK";
    private static SDK007007Impl instance;
    public static final int perRequestCode = 106;

    /**
     * Set only by init(Application); setCPMainActivity and getContext rely on it, so init must run
     * before them.
     */
    private Context mApplicationContext;
    /**
     * Activity passed to initSDK; hideFloat and getmContext use it, so both need initSDK to have
     * run first.
     */
    private Activity mContext;
    private OnLoginListener mLoginCallback;
    private OnLogoutListener mOnLogoutListener;
    private PayCallback mPayCallback;
    private OnInitListener mOnInitListener;
    private Application mApplication;

    private SDK007007Impl() {
    }

    public static SDK007007Impl getInstance() {
        // Locking on the class lets only one thread create the object, even when the first calls
        // come from several threads at once.
        synchronized (SDK007007Impl.class) {
            if (instance == null) {
                instance = new SDK007007Impl();
            }
        }
        return instance;
    }

    @Override
    public void init(Application application) {
        mApplicationContext = application.getApplicationContext();
        mApplication=application;
    }

    @Override
    public void initSDK(final Activity activity, final OnInitListener listener) {
        // The listener is stored in a field so the nested network callbacks can reach it after
        // this method returns.
        mOnInitListener = listener;
        mContext = activity;
        JYGameConfig.initGameConfig(activity, new OnInitListener() {
            @Override
            public void onSuccess() {
                // The HTTP client is built here, before the first NetApi call, and only once the
                // game config has loaded.
                initOkhttp3();
                NetApi.init(new JsonCallback<InItResult>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.makeText(SDK007.getInstance().getActivity(), e.getMessage());
                        mOnInitListener.onFail(e.getMessage());
                    }

                    @Override
                    public void onResponse(InItResult result) {
                        // initAPI gets the listener as well, and it runs before the flags below
                        // are copied from the same result.
                        ApiConstant.initAPI(result, mOnInitListener);

                        // Each server integer flag becomes true only when it equals 1; for example
                        // a real_name_auth of 0 or 2 both give false.
                        GameSDKConstant.isCertificate = result.getReal_name_auth() == 1;
                        GameSDKConstant.isForceBindPhone = result.getBind_phone() == 1;
                        GameSDKConstant.NoticeSwitch = result.getNotice_switch() == 1;
                        GameSDKConstant.NOTICE_NUMS = result.getNotice_nums() == 1;
                        GameSDKConstant.NoticeUrl = result.getNotice_url();
                        GameSDKConstant.ACTIVITY_NOTICE = result.getActivity_notice();
                        GameSDKConstant.SMALL_TIP = result.getSmall_tip();
                        GameSDKConstant.GAME_NAME = result.getGame_name();
                        GameSDKConstant.app_download_url = result.getApp_download_url();
                        GameSDKConstant.is_low_game = result.getIs_low_game();


                        // Order tips are optional: onError and onResponse both report success and
                        // record activation, so a failed request here never fails initialisation.
                        NetApi.orderTips(new JsonCallback<OrderTipsResult>() {
                            @Override
                            public void onError(Exception e) {
                                mOnInitListener.onSuccess();
                                // Unlike the success branch, which uses mContext, this branch asks
                                // getActivity for the current foreground activity.
                                JYTrackManager.initActivation(SDK007.getInstance().getActivity());
                                if (CommonUtils.isClassExists()) {
                                    TurboAgent.onAppActive();
                                }
                            }

                            @Override
                            public void onResponse(OrderTipsResult result) {
                                // The regex removes a trailing newline, so "Save 10%\n" is stored
                                // as "Save 10%".
                                GameSDKConstant.COUPIN_TIPS = result.getCoupon_tips().replaceAll("\\n$", "");
                                GameSDKConstant.WELFARE_TIPS = result.getTips().replaceAll("\\n$", "");
                                GameSDKConstant.TIPS = result.getTips().replaceAll("\\n$", "");
                                mOnInitListener.onSuccess();
                                JYTrackManager.initActivation(mContext);
                                if (CommonUtils.isClassExists()) {
                                    TurboAgent.onAppActive();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                mOnInitListener.onFail(errorMsg);
            }
        });
    }

    @Override
    public void login(OnLoginListener listener) {
        // The listener is stored before the checks, so even a call rejected below replaces the
        // previous one.
        mLoginCallback = listener;
        // getLoginCallback clears this flag when the login result is read, which lets a new login
        // call through again.
        if (GameSDKConstant.isLogining) {
            Log91.d("正在进行登录，不可以重复调用");
            return;
        }
        // getActivity returns null when no activity is resumed or the reflection fails; the
        // failure goes to the game through CPCallback with result code -1.
        if (SDK007.getInstance().getActivity() == null) {
            UserResult userResult = new UserResult();
            userResult.setResultCode(-1);
            userResult.setResultMsg("\u8bf7\u5148\u8fdb\u884cinitSDK");
            CPCallback.onLoginCallback(userResult);
            return;
        }
        // LoginPresenter is run on the UI thread of the activity found at this moment, which may
        // differ from the one used in the check above.
        SDK007.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginPresenter.instance().doLogin(SDK007.getInstance().getActivity());
            }
        });
    }

    @Override
    public void logout() {
        // Logout is refused with code -1 both when no activity is resumed and when
        // GameSDKConstant.isLogin is false.
        if (SDK007.getInstance().getActivity() == null
                || !GameSDKConstant.isLogin) {
            CPCallback.onLogoutListener(new LogoutResult(-1, "\u672a\u767b\u5f55"));
            return;
        }
        SDK007.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginPresenter.instance().doLogout(SDK007.getInstance().getActivity());
            }
        });
    }

    @Override
    public void pay(final Map<String, String> map, PayCallback callback) {
        // The callback is saved before validation, and getPayCallback returns it even when this
        // call is rejected at once.
        mPayCallback = callback;
        if (SDK007.getInstance().getActivity() == null || !GameSDKConstant.isLogin) {
            callback.onFailure(-1, "\u8bf7\u5148\u8fdb\u884c\u521d\u59cb\u5316\u6216\u767b\u5f55");
            return;
        }

        SDK007.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every open activity whose class name exactly matches this name is finished
                // first, so a payment screen left open is closed before the new one starts.
                for (Activity activity : ActivityUtils.getAllActivitys()) {
                    if ("com.hzwx.sy.sdk.core.web.pay.PayActivity".equals(activity.getClass().getName())) {
                        activity.finish();
                    }
                }
                JYWanPayPresenter.doPay(SDK007.getInstance().getActivity(), map);
            }
        });
    }

    @Override
    public void exit(final OnExitListener exitListener) {
        // With no foreground activity the method returns without calling exitListener at all.
        if (SDK007.getInstance().getActivity() == null) {
            return;
        }
        SDK007.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final JYWanExitDialog exitDialog = new JYWanExitDialog(SDK007.getInstance().getActivity());
                exitDialog.setCallBack(new Wan91DialogListener() {
                    @Override
                    public void ok() {
                        exitDialog.dismiss();
                        // The listener is notified before the activity finishes and System.exit(0)
                        // ends the process, since no code runs after that call.
                        exitListener.onSuccess();
                        SDK007.getInstance().getActivity().finish();
                        System.exit(0);
                    }

                    @Override
                    public void cancel(String remark) {
                        exitListener.onFail("\u53d6\u6d88");
                    }
                });
                exitDialog.show();

            }
        });
    }

    @Override
    public void setOnLogoutListener(OnLogoutListener callback) {
        mOnLogoutListener = callback;
    }

    @Override
    public void setGameAccount(Map<String, String> map) {
        RolePresenter.instance().setGameAccount(map);
    }

    @Override
    public void roleCreate(Map<String, String> map) {
        RolePresenter.instance().createRole(map);
    }

    /**
     * Stays null until one of the setCPMainActivity overloads has run, so getCPMainActivity can
     * return null.
     */
    private Intent mIntent;

    @Override
    public void setCPMainActivity(Class<?> activity) {
        Intent intent = new Intent(mApplicationContext, activity);
        // FLAG_ACTIVITY_NEW_TASK is required because this intent is built on the application
        // context, not on an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    @Override
    public void setCPMainActivity(String activityName) {
        Intent intent = new Intent();
        // The class name is resolved inside the host's own package, taken from the application
        // context.
        intent.setClassName(mApplicationContext.getPackageName(), activityName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    @Override
    public Intent getCPMainActivity() {
        return mIntent;
    }

    /**
     * Compares by reference, so it is true only for the exact activity object that getActivity
     * returns now.
     */
    private boolean isGameMainActivity(Activity activity) {
        if (SDK007.getInstance().getActivity() == null) {
            return false;
        }
        if (SDK007.getInstance().getActivity() == activity) {
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 网页选文件（H5GameWebView）的结果：相册、录像、文件返回所选的 Uri，拍照返回 cameraImageUri，取消或无结果返回 null
        ValueCallback<Uri[]> valueCallback = SDK007Plugin.getInstance().valueCallback;
        // Only the four request codes 77100, 77200, 77300 and 77400 are handled; any other result,
        // or one with no callback waiting, is left alone.
        if (valueCallback == null || (requestCode != 77100 && requestCode != 77200 && requestCode != 77300 && requestCode != 77400)) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
            // For 77200 the image comes from the URI stored in SDK007Plugin, not from the returned
            // intent.
            if (requestCode == 77200) {
                Uri cameraImageUri = SDK007Plugin.getInstance().cameraImageUri;
                result = cameraImageUri == null ? null : new Uri[]{cameraImageUri};
            } else if (data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        // Null is still delivered when the user cancels or nothing was chosen, so the waiting
        // callback always gets an answer.
        valueCallback.onReceiveValue(result);
        // Clearing the field means a later result cannot fire the same callback a second time.
        SDK007Plugin.getInstance().valueCallback = null;
    }

    @Override
    public void onResume() {
        if (SDK007.getInstance().getActivity() == null) {
            return;
        }
        showFloat();
        // The posted event carries the code 3 to EventBus subscribers after the float ball is
        // shown.
        EventBus.getDefault().post(new ActivityLife(3));
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        // The host's pause event comes after the activity paused, so no unpaused activity is
        // left to check: hide the float ball when one was made.
        if (FloatViewManager.instance == null) {
            return;
        }
        hideFloat();

    }

    @Override
    public void onDestroy() {

    }

    public OnLoginListener getLoginCallback() {
        // Reading the callback is treated as the end of a login attempt, so the isLogining guard
        // in login is released here.
        GameSDKConstant.isLogining = false;
        return mLoginCallback;
    }

    public OnLogoutListener getOnLogoutListener() {
        return mOnLogoutListener;
    }

    public PayCallback getPayCallback() {
        return mPayCallback;
    }

    private void detectionPermission(Activity activity) {
        // Permissions are requested only when PermissionsManager reports that some are missing.
        if (!PermissionsManager.hasPermissions(activity)) {
            PermissionsManager.requestPermission(activity);
        }
    }

    /**
     * Precondition: getActivity() is non-null, which onResume checks before calling.
     * The lookup runs again inside the Runnable, so the two calls may see different activities.
     */
    private void showFloat() {
        SDK007.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatViewManager.getInstance(SDK007.getInstance().getActivity()).show();
            }
        });
    }

    private void hideFloat() {
        // Runs on mContext's UI thread, so initSDK must have set mContext;
        // FloatViewManager.instance is read inside the Runnable, not when it is posted.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatViewManager.instance.hide();
            }
        });
    }

    @Override
    public Context getContext() {
        return mApplicationContext;
    }

    @Override
    public Activity getActivity() {
        // Finds the first non-paused activity through ActivityThread internals
        Class activityThreadClass = null;
        try {
            // Reads the hidden mActivities map of the current ActivityThread, so the result
            // depends on platform internals and is looked up afresh on every call.
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first record whose paused field is false wins; with several unpaused
                // records, the map's iteration order decides which one.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    Log91.e("-----" + activity + "-----");
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Context getmContext() {
        return mContext;
    }

    private void initOkhttp3() {
        try {
            CustomLoggerInterceptor customLoggerInterceptor = new CustomLoggerInterceptor(new CustomLoggerInterceptor.Logger() {
                @Override
                public void log(int level, String message) {
                    Log91.i("JsonCallback", message);
                }
            });
            // BODY level logs full request and response bodies, but the interceptor is only added
            // in debug builds below.
            customLoggerInterceptor.setLevel(CustomLoggerInterceptor.Level.BODY);

            // Use the platform's default trust managers
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // The "SSL" context is set up with those default trust managers and a fresh
            // SecureRandom; the connection specs below decide which protocols are used.
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // Connect, read and write timeouts are each 60 * 1000 = 60000 ms, or 60 seconds.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(sslSocketFactory)
                    .connectionSpecs(
                            Arrays.asList(
                                    ConnectionSpec.MODERN_TLS,
                                    ConnectionSpec.COMPATIBLE_TLS,
                                    ConnectionSpec.CLEARTEXT));

            if (Log91.isDEBUG()) {
                builder.addInterceptor(customLoggerInterceptor);
            }

            OkHttpClient client = builder.build();
            // The built client is handed to OkHttpUtils; if any step above throws, the empty catch
            // skips this line and the client is left as it was.
            OkHttpUtils.initClient(client);
        } catch (Exception e) {

        }
    }
}
