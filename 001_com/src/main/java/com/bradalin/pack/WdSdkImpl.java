/*
 * Implements the game-facing SDK interface: each call validates its arguments, checks the static
 * init and login flags, often runs a network check, and then forwards the work to SdkLifecycle.
 * Results reach the game through an EventRegistry registered on the Bus, which holds the callbacks
 * that calls store before acting. Failures found here are posted to the Bus as notice objects,
 * with 104 for a missing init or login and 102 for a failed network check. Init runs a network
 * check, then InitManager's step, and only after that lifecycle.init. A login requested before
 * init is parked and replayed by resumeLogin, and finishing activities clear and unregister the
 * registry.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.bradalin.gamesdk.core.api.IWDSdk;
import com.bradalin.gamesdk.core.api.WDPayInfo;
import com.bradalin.gamesdk.core.api.WDSubmitInfo;
import com.bradalin.gamesdk.core.api.callback.WDCallback;
import com.bradalin.gamesdk.core.api.callback.WDEventCallback;
import com.bradalin.gamesdk.core.api.callback.WDLogoutCallback;
import com.bradalin.gamesdk.core.api.callback.WDPayCallback;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WdSdkImpl implements IWDSdk {

    public static Logger logger = LogManager.getLogger("sdk", true);
    private static final String TAG = "sdk";
    /**
     * Static, so openUrl and sdkOnDestroy on any instance can dismiss the last web dialog shown.
     */
    private static NoticeDialog webDialog;

    private EventRegistry eventRegistry;
    private SdkLifecycle lifecycle;
    private NoticeDialog noticeDialog;
    private InitManager initManager;
    /**
     * Assigned in sdkInit and read by showAgreement and the two static getters, so it is null
     * until sdkInit has run.
     */
    private static Activity currentActivity;
    private static boolean initialized = false;
    private static boolean loggedIn = false;
    /**
     * Marks a login made before init; the activity and callback to replay it with are kept per
     * instance in the two fields below.
     */
    private static boolean pendingLogin = false;
    private Activity pendingActivity;
    private WDCallback pendingCallback;

    /**
     * The registry is put on the Bus at construction, so notices posted by any later call reach
     * the callbacks stored in it.
     */
    public WdSdkImpl() {
        eventRegistry = new EventRegistry(this);
        Bus.getDefault().register(eventRegistry);

        lifecycle = new SdkLifecycle(this);
    }

    /**
     * Creates the InitManager on first use and reuses it after that; lifecycle.init starts only
     * once InitManager reports finish, using the activity saved by sdkInit.
     */
    private void showAgreement() {
        if (initManager == null) {
            initManager = new InitManager();
        }
        initManager.init(currentActivity, new InitManager.InitCallback() {
            @Override
            public void onFinish() {
                lifecycle.init(getCurrentActivity());
            }
        });
    }

    @Override
    public void registerSDKEventReceive(Activity act, WDEventCallback callback) {
        logger.info("registerSDKEventReceive called.");
        if (act == null || callback == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check registerSDKEventReceive api.");
        }
        eventRegistry.setEventCallback(callback);
    }

    @Override
    public void sdkFollowKeFu(Activity act, Map<String, String> params) {
        logger.info("sdkFollowKeFu called.");
        if (act == null || params == null || params.isEmpty()) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkFollowKeFu api.");
        }
        // Without init or login this only logs at debug level and returns, with nothing reported
        // to the game.
        if (!isInitialized()) {
            logger.debug("sdk not init,please init");
            return;
        }

        if (!isLoggedIn()) {
            logger.debug("sdk not login,please login");
            return;
        }
        openUrl(act, params);
    }

    @Override
    public void sdkGameExit(Activity act, WDCallback callback) {
        logger.info("sdkGameExit called.");
        if (act == null || callback == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkGameExit api.");
        }
        // The callback is stored first, so a result posted while onGameExit runs already has a
        // receiver.
        eventRegistry.setExitCallback(callback);
        lifecycle.onGameExit(act);
    }

    @Override
    public String sdkGetConfig(Activity act) {
        logger.info("sdkGetConfig called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkGetConfig api.");
        }
        return AppConfig.getInstance().toString();
    }

    @Override
    public void sdkInit(Activity act, String gameKey, WDCallback callback) {
        logger.info("sdkInit called.");
        if (act == null || callback == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkInit api.");
        }


        // Device info is collected only when AppConfig enables it, and it is bound to the
        // Application rather than to the activity.
        if(AppConfig.getInstance().isDeviceInfoEnabled()) {
            DeviceInfo.getInstance().init(act.getApplication());
            }

        // Saved before anything asynchronous starts, because showAgreement and lifecycle.init read
        // it back later through getCurrentActivity.
        currentActivity = act;
        eventRegistry.setInitCallback(callback);
        SdkConfig.setGameKey(gameKey);

        Map<String, Object> map = new HashMap<String, Object>();
        Bus.getDefault().post(NamedParams.of("init_action", map));

        try {
            // An update runs when a target version is configured and differs from the installed
            // versionName: a target of 2.1.0 against an installed 2.0.0 calls UpdateChecker, while
            // equal strings do not. Any exception is printed and init carries on.
            if (!TextUtils.isEmpty(SdkConfig.getUpdateVersion())) {
                String currentVersion = AppInfo.getVersionName(act.getPackageName());
                String updateVersion = SdkConfig.getUpdateVersion();
                if (!updateVersion.equals(currentVersion)) {
                    UpdateChecker.update(SdkConfig.getUpdatePath());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Init continues only after this check: a failure posts an init notice with code 102, and
        // success moves on to the agreement step, which ends in lifecycle.init.
        NetworkChecker.checkAfterLogin(act, new NetworkChecker.NetworkCallback() {
            @Override
            public void onFailed() {
                Bus.getDefault().post(InitNotice.create(102, ("network error. please check.")));
            }

            @Override
            public void onSuccess() {
                showAgreement();
            }
        });

    }

    @Override
    public void sdkLogin(Activity act, WDCallback callback) {
        logger.info("sdkLogin called.");
        if (act == null || callback == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkLogin api.");
        }

        // Before init, the login is parked rather than failed. The flag and the arguments are
        // kept, and resumeLogin later calls sdkLogin again with them.
        if (!isInitialized()) {
            pendingLogin = true;
            pendingActivity = act;
            pendingCallback = callback;
            return;
        }

        // Both the parked flag and the logged-in flag are cleared before the network check, so a
        // failed check leaves the SDK logged out.
        pendingLogin = false;
        eventRegistry.setLoginCallback(callback);
        setLoggedIn(false);
        NetworkChecker.checkAfterLogin(act, new NetworkChecker.NetworkCallback() {
            @Override
            public void onFailed() {
                Bus.getDefault().post(LoginNotice.create(102, ("network error. please check.")));
            }

            @Override
            public void onSuccess() {
                lifecycle.login(act);
            }
        });

    }

    @Override
    public void sdkLogout(Activity act) {
        // Session data and the logged-in flag are cleared at once, whatever the network result;
        // only lifecycle.logout waits for the check, and a failed check reports nothing.
        SdkConfig.clearSessionData();
        setLoggedIn(false);

        SdkConfig.setLoggedOut(true);

        NetworkChecker.checkAfterLogin(act, new NetworkChecker.NetworkCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess() {
                lifecycle.logout(act);
            }
        });

    }

    @Override
    public void sdkOnActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        logger.info("sdkOnActivityResult called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnActivityResult api.");
        }
        // The result goes to Bus subscribers as an event and is also passed straight to the
        // lifecycle.
        Bus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data, act));

        lifecycle.onActivityResult(act, requestCode, resultCode, data);
    }

    @Override
    public void sdkOnConfigurationChanged(Activity act, Configuration newConfig) {
        logger.info("sdkOnConfigurationChanged called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnConfigurationChanged api.");
        }

        lifecycle.onConfigurationChanged(act, newConfig);
    }

    @Override
    public void sdkOnCreate(Activity act) {
        logger.info("sdkOnCreate called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnCreate api.");
        }

        lifecycle.onCreate(act);
    }

    @Override
    public void sdkOnDestroy(Activity act) {
        logger.info("sdkOnDestroy called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnDestroy api.");
        }
        lifecycle.onDestroy(act);

        // Only a finishing activity tears down the registry: its callbacks are cleared and it
        // leaves the Bus, so this instance stops receiving Bus events. The static web dialog is
        // dismissed on every destroy.
        if (act.isFinishing()) {
            if (eventRegistry != null) {
                eventRegistry.clear();
                Bus.getDefault().unregister(eventRegistry);
            }

        }
        if (webDialog != null) {
            webDialog.dismiss();
        }
    }

    @Override
    public void sdkOnNewIntent(Activity act, Intent intent) {
        logger.info("sdkOnNewIntent called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnNewIntent api.");
        }

        lifecycle.onNewIntent(act, intent);
    }

    @Override
    public void sdkOnPause(Activity act) {
        logger.info("sdkOnPause called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnPause api.");
        }
        // The background event carries AppConfig.classField under the key classfield; the pause
        // event object is posted after the lifecycle has handled the pause.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("classfield", AppConfig.classField);

        Bus.getDefault().post(NamedParams.of("background", map));

        lifecycle.onPause(act);
        ActivityPauseEvent activityPauseEvent = new ActivityPauseEvent(act);
        Bus.getDefault().post(activityPauseEvent);

    }

    @Override
    public void sdkOnRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        logger.info("sdkOnRequestPermissionsResult called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnRequestPermissionsResult api.");
        }

        lifecycle.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }

    @Override
    public void sdkOnRestart(Activity act) {
        logger.info("sdkOnRestart called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnRestart api.");
        }

        lifecycle.onRestart(act);
    }

    @Override
    public void sdkOnResume(Activity act) {
        logger.info("sdkOnResume called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnResume api.");
        }
        // Mirrors sdkOnPause: an active event with classfield, then the lifecycle call, then the
        // resume event object.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("classfield", AppConfig.classField);

        Bus.getDefault().post(NamedParams.of("active", map));

        lifecycle.onResume(act);
        ActivityResumeEvent activityHolderEvent = new ActivityResumeEvent(act);
        Bus.getDefault().post(activityHolderEvent);

    }

    @Override
    public void sdkOnStart(Activity act) {
        logger.info("sdkOnStart called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnStart api.");
        }
        lifecycle.onStart(act);

    }

    @Override
    public void sdkOnStop(Activity act) {
        logger.info("sdkOnStop called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkOnStop api.");
        }
        lifecycle.onStop(act);

        // Same teardown as in sdkOnDestroy when the activity is finishing.
        if (act.isFinishing()) {
            if (eventRegistry != null) {
                eventRegistry.clear();
                Bus.getDefault().unregister(eventRegistry);
            }
        }
    }

    @Override
    public void sdkPay(Activity act, final WDPayInfo payInfo, WDPayCallback callback) {
        logger.info("sdkPay called.");
        if (act == null || payInfo == null || callback == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkPay api.");
        }

        // Stored before the checks, so the 104 notices posted for a missing init or login reach
        // this callback.
        eventRegistry.setPayCallback(callback);
        if (!isInitialized()) {
            Bus.getDefault().post(PayNotice.create(104, "sdk not initial."));
            return;
        }
        if (!isLoggedIn()) {
            Bus.getDefault().post(PayNotice.create(104, "sdk not login."));
            return;
        }
        NetworkChecker.checkAfterLogin(act, new NetworkChecker.NetworkCallback() {
            @Override
            public void onFailed() {
                Bus.getDefault().post(PayNotice.create(102, ("network error. please check.")));
            }

            @Override
            public void onSuccess() {
                // payInfo is turned into a map with toHash only after the network check succeeds.
                lifecycle.pay(act, payInfo.toHash());
            }
        });

    }

    @Override
    public void sdkShowAnnouncement(final Activity act) {
        logger.info("sdkShowAnnouncement called.");
        if (act == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkShowAnnouncement api.");
        }

        if (!isInitialized()) {
            logger.debug("sdk not init,please init");
            return;
        }
        if (!TextUtils.isEmpty(SdkConfig.getAnnouncementUrl())) {
            ToastUtil.showNotice(act, SdkConfig.getAnnouncementUrl(), new NoticeDialog.FinishListener() {
                @Override
                public void onFinish() {
                    logger.debug("用户已关闭公告弹窗!");
                }
            });
        } else {
            logger.warn("暂时没有公告");
        }

    }

    @Override
    public void sdkSubmitInfo(Activity activity, WDSubmitInfo submitInfo, WDCallback callback) {
        logger.info("sdkSubmitInfo called.");
        if (activity == null || submitInfo == null) {
            throw new RuntimeException("sdk exception. param contain null, please check sdkSubmitInfo api.");
        }

        // Stored first so that the 104 notices below reach it.
        eventRegistry.setSubmitCallback(callback);
        if (!isInitialized()) {
            Bus.getDefault().post(SubmitNotice.create(104, "sdk not initial."));
            return;
        }
        if (!isLoggedIn()) {
            Bus.getDefault().post(SubmitNotice.create(104, "sdk not login."));
            return;
        }
        // Refreshes the order store for this activity before forwarding the role data; this path
        // makes no network check.
        OrderDao.getInstance(activity).refresh();
        lifecycle.submitInfo(activity, submitInfo.toHash());

    }


    @Override
    public void sdkSwitchAccount(Activity activity, WDCallback callback) {

        logger.info("sdkSwitchAccount called.");
        if (activity == null || callback == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check sdkSwitchAccount api.");
        }

        eventRegistry.setSwitchAccountCallback(callback);
        // Switching requires init but not an existing login; the logged-in flag is cleared before
        // the network check, so a failed check leaves it false.
        if (!isInitialized()) {
            Bus.getDefault().post(SwitchResult.fromCodeMsg(104, "sdk not initial."));
            return;
        }

        setLoggedIn(false);
        NetworkChecker.checkAfterLogin(activity, new NetworkChecker.NetworkCallback() {
            @Override
            public void onFailed() {
                Bus.getDefault().post(SwitchResult.fromCodeMsg(102, ("network error. please check.")));
            }

            @Override
            public void onSuccess() {
                lifecycle.switchAccount(activity);
            }
        });

    }

    @Override
    public void setLogoutCallback(WDLogoutCallback callback) {
        logger.info("setLogoutCallback called.");
        if (callback == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check setLogoutCallback api.");
        }

        eventRegistry.setLogoutCallback(callback);
    }

    @Override
    public void setSdkOrderStatusCallback(Activity act, WDCallback callback) {
        logger.info("setSdkOrderStatusCallback called.");
        if (act == null || callback == null) {
            throw new RuntimeException("acme sdk exception. param contain null, please check setSdkOrderStatusCallback api.");
        }

        eventRegistry.setOrderStatusCallback(callback);
    }


    /**
     * Both getters return the activity saved by sdkInit.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * The flags are static and accessed only through synchronized methods, so a write on one
     * thread is seen by later reads on another.
     */
    public static synchronized void setLoggedIn(boolean loggedIn) {
        WdSdkImpl.loggedIn = loggedIn;
    }

    public static synchronized void setInitialized(boolean initialized) {
        WdSdkImpl.initialized = initialized;
    }

    public static synchronized void setPendingLogin(boolean pendingLogin) {
        WdSdkImpl.pendingLogin = pendingLogin;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public static synchronized boolean isPendingLogin() {
        return pendingLogin;
    }

    /**
     * Replays a login parked by sdkLogin. Only the stored arguments are checked, not pendingLogin,
     * and if init is still not done, sdkLogin parks the login again.
     */
    public void resumeLogin() {
        if (pendingActivity != null && pendingCallback != null) {
            sdkLogin(pendingActivity, pendingCallback);
        }
    }

    /**
     * Writes pid and gid into the caller's map, so the map must be mutable and comes back changed.
     */
    public static void openUrl(Activity activity, Map<String, String> params) {
        params.put("pid", SdkConfig.getPlatformId());
        params.put("gid", SdkConfig.getGameId());
        String openUrl = SdkConfig.getKfUrl();

        // The type picks the fallback when no url is given: 0 uses the kf URL, 1 the kf homepage
        // URL, and 2 keeps the kf URL. A non-empty url wins for these three types, while any other
        // type, or none, ignores url.
        if (params.containsKey("type") && "0".equals(params.get("type").toString())) {
            if (params.containsKey("url") && !TextUtils.isEmpty(params.get("url").toString())) {
                openUrl = params.get("url").toString();
            } else {
                openUrl = SdkConfig.getKfUrl();
            }
        }

        if (params.containsKey("type") && "1".equals(params.get("type").toString())) {
            if (params.containsKey("url") && !TextUtils.isEmpty(params.get("url").toString())) {
                openUrl = params.get("url").toString();
            } else {
                openUrl = SdkConfig.getKfHomepageUrl();
            }
        }
        if (params.containsKey("type") && "2".equals(params.get("type").toString())) {
            if (params.containsKey("url") && !TextUtils.isEmpty(params.get("url").toString())) {
                openUrl = params.get("url").toString();
            }
        }
        // An empty result, such as type 2 with no url and no kf URL configured, logs and shows
        // nothing.
        if (TextUtils.isEmpty(openUrl)) {
            logger.debug("url is null,not to jump");
            return;
        }
        // Adds & when the URL already has a query and ? otherwise. extend is the whole params map,
        // including pid and gid, written as JSON, Base64 encoded and then URI-encoded.
        openUrl = openUrl + (openUrl.contains("?") ? "&" : "?") + "userid=" + SdkConfig.getUserId() + "&extend=" + Uri.encode(EncodeUtils.base64EncodeToString(new JSONObject(params).toString().getBytes()));

        // Only one web dialog exists at a time: the previous one is dismissed before the static
        // reference is replaced.
        if (webDialog != null) {
            webDialog.dismiss();
        }
        webDialog = new NoticeDialog(activity, openUrl, null);
        webDialog.show();
    }
}
