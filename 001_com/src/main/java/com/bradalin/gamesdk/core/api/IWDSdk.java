/*
 * Declares the calls a game makes into the SDK: forwarding of its Activity lifecycle, results and
 * permission answers, plus init, login, logout, account switch, pay, role submission,
 * announcement, customer service, exit and listener registration. Every method except
 * setLogoutCallback takes the calling Activity, and sdkGetConfig is the only one that returns a
 * value instead of being void.
 */
package com.bradalin.gamesdk.core.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.bradalin.gamesdk.core.api.callback.WDCallback;
import com.bradalin.gamesdk.core.api.callback.WDEventCallback;
import com.bradalin.gamesdk.core.api.callback.WDLogoutCallback;
import com.bradalin.gamesdk.core.api.callback.WDPayCallback;

import java.util.Map;

/**
 * 游戏调用的 SDK 接口。各调用的结果只经回调返回。
 */
public interface IWDSdk {

    void registerSDKEventReceive(Activity act, WDEventCallback callback);

    void sdkFollowKeFu(Activity act, Map<String, String> params);

    void sdkGameExit(Activity act, WDCallback callback);

    /**
     * Returns its String synchronously, unlike the calls that answer through a callback.
     */
    String sdkGetConfig(Activity act);

    void sdkInit(Activity act, String gameKey, WDCallback callback);

    void sdkLogin(Activity act, WDCallback callback);

    void sdkLogout(Activity act);

    void sdkOnActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    void sdkOnConfigurationChanged(Activity act, Configuration newConfig);

    void sdkOnCreate(Activity act);

    void sdkOnDestroy(Activity act);

    void sdkOnNewIntent(Activity act, Intent intent);

    void sdkOnPause(Activity act);

    /**
     * permissions and grantResults are the parallel arrays the platform handed to the Activity,
     * matched index for index.
     */
    void sdkOnRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults);

    void sdkOnRestart(Activity act);

    void sdkOnResume(Activity act);

    void sdkOnStart(Activity act);

    void sdkOnStop(Activity act);

    void sdkPay(Activity act, WDPayInfo payInfo, WDPayCallback callback);

    void sdkShowAnnouncement(Activity act);

    void sdkSubmitInfo(Activity activity, WDSubmitInfo submitInfo, WDCallback callback);

    void sdkSwitchAccount(Activity activity, WDCallback callback);

    /**
     * Only registers a listener and starts no action, so it is the one method that needs no
     * Activity.
     */
    void setLogoutCallback(WDLogoutCallback callback);

    void setSdkOrderStatusCallback(Activity act, WDCallback callback);
}
