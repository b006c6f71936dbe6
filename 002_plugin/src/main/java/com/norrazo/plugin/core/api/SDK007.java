/*
 * Abstract plugin API whose getInstance always returns the SDK007007Impl singleton, so callers
 * code against SDK007. SDK007Plugin uses it in this order: init with the Application,
 * setOnLogoutListener, then initSDK with the Activity, and after that login, logout, pay, exit and
 * the game-data calls as host events arrive. The lifecycle, permission and activity-result methods
 * are meant to be called from the matching Activity callbacks.
 */
package com.norrazo.plugin.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.norrazo.plugin.core.lib.listener.OnExitListener;
import com.norrazo.plugin.core.lib.listener.OnInitListener;
import com.norrazo.plugin.core.lib.listener.OnLoginListener;
import com.norrazo.plugin.core.lib.listener.OnLogoutListener;
import com.norrazo.plugin.core.lib.pay.PayCallback;

import java.util.Map;

/**
 * 插件 API，实现是 SDK007007Impl
 */
public abstract class SDK007 {

    public static SDK007 getInstance() {
        return SDK007007Impl.getInstance();
    }

    /**
     * Called with the Application before initSDK.
     */
    public abstract void init(Application application);

    public abstract void initSDK(Activity activity, OnInitListener listener);

    public abstract void login(OnLoginListener listener);

    public abstract void logout();

    public abstract void pay(Map<String, String> map, PayCallback callback);

    public abstract void exit(OnExitListener exitListener);

    /**
     * SDK007Plugin sets this before initSDK so that logout results reach CPCallback.
     */
    public abstract void setOnLogoutListener(OnLogoutListener callback);

    public abstract void setGameAccount(Map<String, String> map);

    public abstract void roleCreate(Map<String, String> map);

    public abstract void setCPMainActivity(Class<?> activity);

    public abstract void setCPMainActivity(String activityName);

    public abstract Intent getCPMainActivity();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * SDK007Plugin calls this with values rebuilt from the host's forwarded onActivityResult, and
     * a null Intent when there was no Uri.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract Context getContext();

    public abstract Activity getActivity();

    public abstract Context getmContext();
}
