/*
 * Gives the game static entry points that each become one event string for SDKCore.sendEvent. Most
 * methods build a BaseEvent with a fixed event name and, where given, a map as its data. They
 * serialize it with GsonUtil and send the JSON. pluginMessage is the exception: it sends its
 * argument's toString() with no envelope. Several lifecycle hooks have empty bodies and send
 * nothing. nativeAndroidMessage has no Java body; its code comes from a native library.
 */
package com.norrazo.lib.hezi;

import android.content.Context;
import android.content.Intent;

import com.norrazo.lib.core.SDKCore;
import com.norrazo.lib.model.BaseEvent;
import com.norrazo.lib.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkHelper {

    public static final String TAG = "norrazo_SdkHelper";

    // Native方法
    public static native void nativeAndroidMessage(String msg);



    /**
     * 登录
     *
     */
    public static void doLogin() {
        // 发送登录事件
        BaseEvent baseEvent = new BaseEvent<String>();
        // The event name is the whole message here; no data is set, so the serialized event
        // carries only the name.
        baseEvent.setEventName("Loginsdk007");
        String data = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(data);
    }

    /**
     * 注销
     *
     */
    public static void logout() {
        BaseEvent baseEvent = new BaseEvent<String>();
        baseEvent.setEventName("Logoutsdk007");
        String data = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(data);
    }

    /**
     * 退出游戏
     *
     */
    public static void exit() {
        // 发送退出事件
        BaseEvent baseEvent = new BaseEvent<String>();
        baseEvent.setEventName("Exitsdk007");
        String data = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(data);
    }

    /**
     * 支付
     *
     * @param info 支付参数
     */
    public static void doPay(Map<String, String> info) {
        // 发送支付事件
        BaseEvent<Map> baseEvent = new BaseEvent<Map>();
        baseEvent.setEventName("Paysdk007");
        // Unlike setGameAccount and roleCreate, no null check is made; the map is placed in the
        // event as passed.
        baseEvent.setData(info);
        String data = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(data);
    }

    /**
     * 游戏账号信息
     *
     * @param info 参数非空
     */
    public static void setGameAccount(Map<String, String> info) {
        // A null map returns early, so no GameAccount event is sent at all.
        if (info == null) {
            return;
        }

        // 发送游戏账号信息事件
        BaseEvent<Map> baseEvent = new BaseEvent<Map>();
        baseEvent.setEventName("GameAccountsdk007");
        baseEvent.setData(info);
        String data = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(data);
    }

    /**
     * 游戏角色信息
     *
     * @param info 参数非空
     */
    public static void roleCreate(Map<String, String> info) {
        // Same early return as setGameAccount: null info sends no RoleCreate event.
        if (info == null) {
            return;
        }
        BaseEvent<Map> baseEvent = new BaseEvent<Map>();
        baseEvent.setEventName("RoleCreatesdk007");
        baseEvent.setData(info);
        String data = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(data);
    }

    /**
     * 扩展
     *
     * @param data 参数非空
     */
    public static void pluginMessage(Object data) {
        // A null argument throws NullPointerException at toString, before anything is sent.
        SDKCore.sendEvent(data.toString());
    }


    /*************************
     *  ↙ 下列方法您无需处理 ↙
     ************************/

    public static void onResume(Context context) {
        // The context argument is not used; only the event name is sent, as in onPause.
        BaseEvent baseEvent = new BaseEvent<String>();
        baseEvent.setEventName("onResume007");
        String data = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(data);
    }

    public static void onPause(Context context) {
        BaseEvent baseEvent = new BaseEvent<String>();
        baseEvent.setEventName("onPause007");
        String data = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(data);
    }

    /**
     * These lifecycle hooks and init, test and onRequestPermissionsResult have empty bodies and
     * send no event.
     */
    public static void onDestroy(Context context) {
    }

    public static void onStart(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void init(Context context) {

    }

    public static void test(String testStr) {
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseEvent<Map> baseEvent = new BaseEvent<Map>();
        baseEvent.setEventName("onActivityResult007");
        Map<String, Object> map = new HashMap<>();
        // Codes are stored as strings, e.g. requestCode 3 becomes "3".
        map.put("requestCode", "" + requestCode);
        map.put("resultCode", "" + resultCode);
        // The "data" key is added only when both the Intent and its URI are non-null; Intent
        // extras are not forwarded.
        if (data != null && data.getData() != null) {
            map.put("data", data.getData().toString());
        }
        baseEvent.setData(map);
        String newData = GsonUtil.beanToJSONString(baseEvent);
        SDKCore.sendEvent(newData);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
