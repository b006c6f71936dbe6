/*
 * Wires TapTap sign-in into the game SDK's login flow, enabled only when the app config marks the
 * TapTap channel and the TapTap SDK classes can be loaded. init must succeed before login does
 * anything: init checks the channel, SDK presence and credentials, then initSdk starts TapTapSdk
 * and sets the shared sdkInitialized flag. login then opens the TapTap dialog, and a successful
 * account is exchanged with the backend through HttpClient. Each outcome is posted as a named
 * event on the Bus and ends in a LoginManager result or error callback.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.update.TapTapUpdate;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

/**
 * TapTap 第三方登录助手：反射识别 TapTap SDK 是否集成，
 * 仅在 channel_type=taptap 且 SDK 存在时启用。宿主需依赖 tap-core/tap-login。
 */
public class TapLoginHelper {

    /**
     * Class probed by isSdkPresent; any class that ships in the TapTap core artifact would serve
     * to detect it.
     */
    private static final String TAP_OPTIONS_CLASS_NAME = "com.taptap.sdk.core.TapTapSdkOptions";

    /**
     * Null means not yet probed; after the first isSdkPresent call it holds the cached result for
     * the process.
     */
    private static Boolean sdkAvailable;
    /**
     * Set only after TapTapSdk.init returns without throwing, so a failed init leaves it false and
     * a later init call tries again.
     */
    private static boolean sdkInitialized = false;

    /**
     * The nested holder class delays creating the singleton until getInstance is first called, and
     * the JVM's class-loading rules make that creation thread-safe.
     */
    public static class Holder {
        private static final TapLoginHelper INSTANCE = new TapLoginHelper();

        private Holder() {
        }

        public static TapLoginHelper getInstance() {
            return INSTANCE;
        }
    }

    public static TapLoginHelper getInstance() {
        return Holder.getInstance();
    }

    /**
     * 是否支持 TapTap 登录：仅当 channel_type=taptap 且 SDK 已集成。
     */
    public boolean isLoginSupported() {
        if (!AppConfig.getInstance().isTapChannel()) {
            return false;
        }
        return isSdkPresent();
    }

    /**
     * 反射检测是否集成 TapTap SDK（tap-core / tap-login）。
     */
    public boolean isSdkPresent() {
        // Caches the probe so Class.forName runs at most once unless two threads race past this
        // null check, in which case both compute the same answer.
        if (sdkAvailable != null) {
            return sdkAvailable.booleanValue();
        }
        try {
            Class.forName(TAP_OPTIONS_CLASS_NAME);
            sdkAvailable = Boolean.TRUE;
        } catch (ClassNotFoundException e) {
            sdkAvailable = Boolean.FALSE;
        }
        return sdkAvailable.booleanValue();
    }

    /**
     * 仅当 SDK 已集成、channel_type=taptap 且 clientId/clientToken 非空时初始化 TapTapSdk。
     */
    public void init(Context context) {
        // A null context or an SDK that is already up returns at once, so calling init repeatedly
        // is harmless.
        if (sdkInitialized || context == null) {
            return;
        }
        if (!isSdkPresent()) {
            WdSdkImpl.logger.info("TapSDK 未集成，跳过初始化");
            return;
        }
        if (!AppConfig.getInstance().isTapChannel()) {
            WdSdkImpl.logger.info("非 TapTap 渠道，跳过 TapSDK 初始化");
            return;
        }
        String clientId = AppConfig.getInstance().getClientId();
        String clientToken = AppConfig.getInstance().getClientToken();
        // TextUtils.isEmpty treats null and "" alike, so a missing ini entry and a blank one are
        // both rejected here.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientToken)) {
            WdSdkImpl.logger.error("TapTap clientId 或 clientToken 为空，跳过初始化，请检查 wd_sdk.ini 配置");
            return;
        }

        initSdk(context, clientId, clientToken);
    }

    private void initSdk(Context context, String clientId, String clientToken) {
        // Passes the application context rather than the caller's context so that TapTapSdk does
        // not hold a reference to an Activity.
        Context app = context.getApplicationContext();
        // Landscape maps to 1 and anything else to 0 before it goes into the options.
        int orientation = AppConfig.getInstance().isLandscape() ? 1 : 0;
        try {
            TapTapSdkOptions options = new TapTapSdkOptions(clientId, clientToken, 0);
            options.setScreenOrientation(orientation);
            options.setEnableLog(false);
            TapTapSdk.init(app, options);
            // The flag is set before the force-update check and the success event, so an exception
            // from either still leaves the SDK marked initialized even though the failure event is
            // posted.
            sdkInitialized = true;
            WdSdkImpl.logger.debug("TapSDK 初始化成功");
            //检查 taptap 强制更新
            TapTapUpdate.checkForceUpdate();
            Map<String, Object> errinfo = new HashMap<>();
            NamedParams eventMessage = NamedParams.of("taptap_sdk_init_success", errinfo);
            Bus.getDefault().post(eventMessage);
        } catch (Throwable t) {
            t.printStackTrace();
            WdSdkImpl.logger.error("TapSDK 初始化失败: " + t.getMessage());
            Map<String, Object> errinfo = new HashMap<>();
            // Only the exception message goes into the event, under the key "classfield", and it
            // may be null.
            errinfo.put("classfield", t.getMessage());
            NamedParams eventMessage = NamedParams.of("taptap_sdk_init_failed", errinfo);
            Bus.getDefault().post(eventMessage);
        }
    }

    /**
     * 调用 TapTap 登录，成功后向后端换取账号体系并回调 LoginManager。
     */
    public void login(final Activity activity, final LoginManager callback) {
        if (activity == null || callback == null) {
            return;
        }
        // Checks run in this order: the channel and SDK presence first, then initialization, so
        // only the uninitialized case shows a toast to the user.
        if (!isLoginSupported()) {
            WdSdkImpl.logger.info("当前渠道不支持 TapTap 登录");
            return;
        }
        if (!sdkInitialized) {
            ToastUtil.show(activity, "TapSDK 未初始化，暂无法登录,请稍后重试");
            WdSdkImpl.logger.error("TapSDK 未初始化，无法登录。请检查：1.channel_type=taptap 2.宿主依赖 tap-core/tap-login 3.clientId/clientToken 非空 4.初始化异常日志");
            return;
        }
        startTapLogin(activity, callback);
    }

    private void startTapLogin(final Activity activity, final LoginManager callback) {

        try {
            Map<String, Object> errinfo = new HashMap<>();
            NamedParams eventMessage = NamedParams.of("taptap_login_invoke", errinfo);
            Bus.getDefault().post(eventMessage);
            // Only the public_profile scope is requested; the openId and access token used in
            // handleAccount come from this grant.
            String[] scopes = new String[]{"public_profile"};
            TapTapLogin.loginWithScopes(activity, scopes, new TapTapCallback<TapTapAccount>() {
                @Override
                public void onSuccess(TapTapAccount account) {
                    TapLoginHelper.this.handleAccount(activity, callback, account);
                }

                @Override
                public void onCancel() {
                    TapLoginHelper.this.onLoginCancelled(activity, callback);
                }

                @Override
                public void onFail(TapTapException exception) {
                    TapLoginHelper.this.handleLoginError(callback, exception);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            WdSdkImpl.logger.error("调用 TapTap 登录失败: " + t.getMessage());
            // Catches errors thrown while starting the login call, not failures reported later;
            // those arrive through onFail with the same code, 104.
            callback.handleLoginError(LoginManager.TYPE_TAPTAP_LOGIN, new ApiException(104, "调用 TapTap 登录失败"));
        }
    }

    private void onLoginCancelled(Activity activity, LoginManager callback) {
        WdSdkImpl.logger.debug("用户取消 TapTap 登录");
        Map<String, Object> errinfo = new HashMap<>();
        NamedParams eventMessage = NamedParams.of("taptap_login_cancel", errinfo);
        Bus.getDefault().post(eventMessage);
        // Code -1 lets LoginManager tell a user cancel apart from real failures, which use 104.
        callback.handleLoginError(LoginManager.TYPE_TAPTAP_LOGIN, new ApiException(-1, "用户取消登录"));
    }

    private void handleLoginError(LoginManager callback, TapTapException exception) {
        // Message fallback: exception.getMessage(), then exception.toString() if that is empty,
        // then a fixed text if there is no exception at all, so the event and the ApiException
        // always carry a non-empty message.
        String msg = null;
        if (exception != null) {
            try {
                msg = exception.getMessage();
            } catch (Throwable ignored) {
            }
            if (TextUtils.isEmpty(msg)) {
                msg = exception.toString();
            }
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "TapTap 登录失败";
        }
        WdSdkImpl.logger.error("TapTap 登录失败 code=104 msg=" + msg);
        Map<String, Object> errorInfo = new HashMap<>();
        errorInfo.put("code", 104);
        errorInfo.put("msg", msg);
        NamedParams eventMessage = NamedParams.of("taptap_login_auth_failed", errorInfo);
        Bus.getDefault().post(eventMessage);
        callback.handleLoginError(LoginManager.TYPE_TAPTAP_LOGIN, new ApiException(104, msg));
    }

    private void handleAccount(final Activity activity, final LoginManager callback, TapTapAccount account) {
        AccessToken tapAccessToken = account.getAccessToken();
        String openId = account.getOpenId();
        Map<String, Object> authInfo = new HashMap<>();
        authInfo.put("openId", openId);
        NamedParams eventMessage = NamedParams.of("taptap_login_auth_success", authInfo);
        // The auth-success event is posted before the backend exchange, so it is sent even when
        // that exchange later fails.
        Bus.getDefault().post(eventMessage);
        try {
            // The token's kid and mac key are encrypted into a single string, which is the only
            // payload of the third-party login request.
            String encKey = LoginManager.encryptKidCredentials(tapAccessToken.getKid(), tapAccessToken.getMacKey());
            ThirdPartyLoginRequest reqParams = new ThirdPartyLoginRequest(encKey);
            WdSdkImpl.logger.debug("TapTap 同步后端第三方登录接口");

            HttpClient.getInstance().send(reqParams, new HttpCallbacks.RequestCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse data) {
                    // Passes the response's data field and the constant "7" to LoginManager as the
                    // TapTap login result.
                    callback.handleLoginResult(LoginManager.TYPE_TAPTAP_LOGIN, data.data, String.valueOf(7));
                }

                @Override
                public void onError(Throwable th, boolean isOnCallback) {
                    callback.handleLoginError(LoginManager.TYPE_TAPTAP_LOGIN, th);
                }

                @Override
                public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            // Catches any error thrown while building or sending the request and reports it to
            // LoginManager as code 104.
            callback.handleLoginError(LoginManager.TYPE_TAPTAP_LOGIN,
                    new ApiException(104, "TapTap 登录回调解析异常: " + t.getMessage()));
        }
    }
}
