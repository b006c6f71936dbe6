// Stand-in for the aggregation framework (com.norritro.sdk): the base a channel adapter extends.
// The framework's own hooks do nothing here; the after* results go to the ResultListener that the
// example or a test sets.
package com.norritro.sdk.baseimpl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norritro.sdk.bean.OrderInfoBean;
import com.norritro.sdk.bean.RoleInfoBean;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseImplement {

    /**
     * Receives each after* result: name is the method (e.g. "afterLoginSDK"), code 0 on success.
     */
    public interface ResultListener {
        void onResult(String name, int code, String msg, Object data);
    }

    private static ResultListener resultListener;

    public static void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    private static void report(String name, int code, String msg, Object data) {
        if (resultListener != null) {
            resultListener.onResult(name, code, msg, data);
        }
    }

    public abstract void initSDK(Activity context);

    public abstract void login(Activity context, String isRegister);

    public abstract void logout(Activity context);

    public abstract void pay(Activity context, OrderInfoBean orderBean, RoleInfoBean rolebean, JSONObject jsPayArgs);

    public abstract void exit(Activity context);

    public void submitGameRoleInfo(Activity context, RoleInfoBean rolebean) {
        // 框架钩子：无操作
    }

    public void showFloatView(Activity context, boolean isShow) {
        // 框架钩子：无操作
    }

    public boolean isHandlePermission(Activity context) {
        return false;
    }

    public boolean isShowExitDialog() {
        return false;
    }

    public void onCreate(Activity context, Bundle bundle) {
        // 框架钩子：无操作
    }

    public void onStart(Activity context) {
        // 框架钩子：无操作
    }

    public void onRestart(Activity context) {
        // 框架钩子：无操作
    }

    public void onPause(Activity context) {
        // 框架钩子：无操作
    }

    public void onResume(Activity context) {
        // 框架钩子：无操作
    }

    public void onStop(Activity context) {
        // 框架钩子：无操作
    }

    public void onDestroy(Activity context) {
        // 框架钩子：无操作
    }

    public void onNewIntent(Intent intent) {
        // 框架钩子：无操作
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // 框架钩子：无操作
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // 框架钩子：无操作
    }

    /**
     * The login data the framework passes on to the game, as JSON.
     */
    public JSONObject getLoginBean(Map<String, String> map) {
        return new JSONObject(map);
    }

    public void afterInitSDK() {
        report("afterInitSDK", 0, null, null);
    }

    public void afterInitSDKFailed(int code, String msg) {
        report("afterInitSDKFailed", code, msg, null);
    }

    public void afterLoginSDK(JSONObject loginBean) {
        report("afterLoginSDK", 0, null, loginBean);
    }

    public void afterLoginSDKFailed(int code, String msg) {
        report("afterLoginSDKFailed", code, msg, null);
    }

    public void afterLogoutSDK() {
        report("afterLogoutSDK", 0, null, null);
    }

    public void afterLogoutSDKFailed(int code, String msg) {
        report("afterLogoutSDKFailed", code, msg, null);
    }

    public void afterPaySDK() {
        report("afterPaySDK", 0, null, null);
    }

    public void afterPaySDKFailed(int code, String msg) {
        report("afterPaySDKFailed", code, msg, null);
    }

    public void afterExitSDK() {
        report("afterExitSDK", 0, null, null);
    }
}
