/*
 * Builds each endpoint's parameters and sends them through post, which adds the game identifiers
 * before OkHttpUtils performs the form POST. Requests made after login start from tokenParams,
 * which carries the login token and the small-account auth from JYLoginManager. Order and payment
 * calls pass the caller's map through unchanged. Responses arrive through JsonCallback, whose type
 * argument fixes what each endpoint's data is parsed into.
 */
package com.norrazo.plugin.core.net;

import com.norrazo.plugin.core.data.BalanceResult;
import com.norrazo.plugin.core.data.CarOrderResult;
import com.norrazo.plugin.core.data.H5PayResult;
import com.norrazo.plugin.core.data.InItResult;
import com.norrazo.plugin.core.data.JYAliPayResult;
import com.norrazo.plugin.core.data.JYLoginResult;
import com.norrazo.plugin.core.data.JYOrderResult;
import com.norrazo.plugin.core.data.JYUserInfo;
import com.norrazo.plugin.core.data.OrderPrice;
import com.norrazo.plugin.core.data.OrderTipsResult;
import com.norrazo.plugin.core.lib.constant.ApiConstant;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.utils.JYGameConfig;
import com.suny.libs.net.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件的接口请求：地址来自 ApiConstant，每个请求都带上 appId、agentId、channelId，表单 POST。
 */
public class NetApi {

    /**
     * Package-private so TrackNetApi can reuse the same identifier handling.
     */
    static void post(String url, Map<String, String> params, JsonCallback<?> callback) {
        // Copied so the caller's map is never modified.
        Map<String, String> map = new HashMap<>(params);
        // Only absent keys are filled: params {appId: "1"} keeps "1" and gains agentId and
        // channelId from JYGameConfig.
        if (!map.containsKey("appId")) {
            map.put("appId", JYGameConfig.appId);
        }
        if (!map.containsKey("agentId")) {
            map.put("agentId", JYGameConfig.agentId);
        }
        if (!map.containsKey("channelId")) {
            map.put("channelId", JYGameConfig.channelId);
        }
        OkHttpUtils.post(url, map, callback);
    }

    /**
     * token 和小号 auth，登录后的请求都要带
     */
    private static Map<String, String> tokenParams() {
        // A fresh mutable map each time, so callers can add their own fields without affecting
        // other requests.
        Map<String, String> map = new HashMap<>();
        map.put("token", JYLoginManager.getLoginToken());
        map.put("auth", JYLoginManager.getSmallToken());
        return map;
    }

    /**
     * Posts to the address JYGameConfig fetched, so it should run after initGameConfig succeeds.
     */
    public static void init(JsonCallback<InItResult> callback) {
        post(ApiConstant.SDK007_APP_INIT, new HashMap<String, String>(), callback);
    }

    public static void orderTips(JsonCallback<OrderTipsResult> callback) {
        post(ApiConstant.SDK007_ORDER_TIPS, new HashMap<String, String>(), callback);
    }

    /**
     * Typed as String, so data arrives as plain text when it is a primitive, or as its JSON text
     * otherwise.
     */
    public static void getPrivaryUrl(JsonCallback<String> callback) {
        post(ApiConstant.SDK007_USER_PRIVARYURL, new HashMap<String, String>(), callback);
    }

    /**
     * Account and password are sent as given; login, register and phoneLogin all parse data as
     * JYLoginResult.
     */
    public static void login(String account, String password, JsonCallback<JYLoginResult> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        post(ApiConstant.SDK007_USER_LOGIN, map, callback);
    }

    public static void register(String account, String password, JsonCallback<JYLoginResult> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        post(ApiConstant.SDK007_USER_REGISTER, map, callback);
    }

    public static void sendSms(String phone, JsonCallback<String> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        post(ApiConstant.SDK007_SEND_SMS, map, callback);
    }

    public static void phoneLogin(String phone, String code, JsonCallback<JYLoginResult> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        post(ApiConstant.SDK007_LOGIN_PHONE, map, callback);
    }

    /**
     * Sends only the current token and auth.
     */
    public static void logout(JsonCallback<String> callback) {
        post(ApiConstant.SDK007_USER_LOGOUT, tokenParams(), callback);
    }

    /**
     * Requires a logged-in session, unlike sendSms, which sends only the phone.
     */
    public static void bindPhoneSms(String phone, JsonCallback<String> callback) {
        Map<String, String> map = tokenParams();
        map.put("phone", phone);
        post(ApiConstant.SDK007_bindPhoneSms, map, callback);
    }

    /**
     * The code is the one sent by bindPhoneSms; the binding is tied to the current token.
     */
    public static void bindPhone(String phone, String code, JsonCallback<String> callback) {
        Map<String, String> map = tokenParams();
        map.put("phone", phone);
        map.put("code", code);
        post(ApiConstant.SDK007_bindPhone, map, callback);
    }

    /**
     * Sends no token, so it can be used without a login; the account, phone code and both password
     * fields go as given.
     */
    public static void updatePassword(String account, String phone, String code, String password, String repassword, JsonCallback<String> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", password);
        map.put("repassword", repassword);
        post(ApiConstant.SDK007_UPDATE_PWD, map, callback);
    }

    /**
     * Takes the tokens as arguments rather than reading JYLoginManager, so saved tokens can be
     * checked before they become the current login.
     */
    public static void sdkCheckToken(String token, String smallToken, JsonCallback<JYUserInfo> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("auth", smallToken);
        post(ApiConstant.SDK007_USERINFO, map, callback);
    }

    /**
     * The caller builds every field; post adds only the three identifiers when they are missing.
     */
    public static void createJYOrder(Map<String, String> params, JsonCallback<JYOrderResult> callback) {
        post(ApiConstant.SDK007_CREATE_ORDER, params, callback);
    }

    public static void JYOrderPAY(Map<String, String> params, JsonCallback<String> callback) {
        post(ApiConstant.SDK007_ORDER_PAY, params, callback);
    }

    /**
     * Only the current token and auth identify the account whose balance is returned.
     */
    public static void JYGetBalance(JsonCallback<BalanceResult> callback) {
        post(ApiConstant.SDK007_GET_BALANCE, tokenParams(), callback);
    }

    public static void getOrderPrice(Map<String, String> params, JsonCallback<OrderPrice> callback) {
        post(ApiConstant.SDK007_GETOrderPrice, params, callback);
    }

    /**
     * 订单已支付时成功返回，未支付时走 onError
     */
    public static void queryOrder(String orderSn, JsonCallback<String> callback) {
        Map<String, String> map = tokenParams();
        map.put("order_sn", orderSn);
        post(ApiConstant.SDK007_PAY_QUERYORDER, map, callback);
    }

    /**
     * 悬浮球（购币、购卡）订单的查询，规则同 queryOrder
     */
    public static void queryOrder2(String orderSn, JsonCallback<String> callback) {
        Map<String, String> map = tokenParams();
        map.put("order_sn", orderSn);
        post(ApiConstant.SDK007_PAY_QUERYORDER2, map, callback);
    }

    public static void payCurrency(Map<String, String> params, JsonCallback<H5PayResult> callback) {
        post(ApiConstant.SDK007_PAY_walletPayment, params, callback);
    }

    /**
     * The returned CarOrderResult is what SDK007VipDialog displays.
     */
    public static void cardOrder(String productId, JsonCallback<CarOrderResult> callback) {
        Map<String, String> map = tokenParams();
        map.put("product_id", productId);
        post(ApiConstant.SDK007_USER_cardOrder, map, callback);
    }

    /**
     * params carries pay_way, 6 or 7, chosen in SDK007VipDialog, and the result is parsed as
     * JYAliPayResult.
     */
    public static void cardPayment(Map<String, String> params, JsonCallback<JYAliPayResult> callback) {
        post(ApiConstant.SDK007_USER_cardPayment, params, callback);
    }
}
