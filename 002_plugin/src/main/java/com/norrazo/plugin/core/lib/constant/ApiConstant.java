/*
 * Holds the network endpoints as mutable static strings. Before setup most fields are relative
 * paths, and SDK007_APP_INIT is the one absolute URL. setBaseUrl can move SDK007_APP_INIT to
 * another host. initAPI, given the init result, overwrites every other endpoint with an absolute
 * URL built on api_url or pay_url, and copies the referer, H5, privacy and customer-service URLs.
 * Callers get usable absolute endpoints only after initAPI has run.
 */
package com.norrazo.plugin.core.lib.constant;

import com.norrazo.plugin.core.data.InItResult;
import com.norrazo.plugin.core.lib.listener.OnInitListener;

public abstract class ApiConstant {

    /**
     * These four stay empty until initAPI copies them from the init result.
     */
    public static String Referer = "";
    public static String KF_URL = "";
    public static String FLOAT_URL = "";
    public static String PRIVACY_URL = "";
    /**
     * initAPI leaves this field alone, so only setBaseUrl can change it.
     */
    public static String SDK007_APP_INIT = "https://api.platform.example/appInit";
    public static String SDK007_USER_REGISTER = "user/register";
    public static String SDK007_USER_LOGIN = "user/login";
    public static String SDK007_SEND_SMS = "user/sendSms";
    public static String SDK007_LOGIN_PHONE = "user/phoneRegisterLogin";
    public static String SDK007_ADD_SMALL = "user/addSmall";
    public static String SDK007_SEND_SMS_FORGET_PWD = "user/forgetPasswordSms";
    public static String SDK007_UPDATE_PWD = "user/updatePassword";
    public static String SDK007_checkPassword = "user/checkPassword";
    public static String SDK007_REAL_NAME = "user/realNameVerify";
    public static String SDK007_QUICK_PARAM = "user/oneClickReg";
    public static String SDK007_USER_SECRET = "user/secret";
    public static String SDK007_USER_ONCLICKUSERLOGIN = "user/oneClickUserLogin";
    public static String SDK007_GET_BALANCE = "user/balance";
    public static String SDK007_USERINFO = "user/userInfo";
    public static String SDK007_SMALL_LIST = "/smallLists";
    public static String SDK007_bindPhoneSms = "user/bindPhoneSms";
    public static String SDK007_bindPhone = "user/bindPhone";
    public static String SDK007_CREATE_ORDER = "user/order";
    /**
     * These two have no default path at all and get one only from initAPI.
     */
    public static String SDK007_ORDER_PAY = "";
    public static String SDK007_payCouponLists = "";
    public static String SDK007_PAY_walletPayment = "walletPayment";
    public static String SDK007_PAY_QUERYORDER = "queryOrder";
    public static String SDK007_PAY_QUERYORDER2 = "queryOrder2";
    public static String SDK007_USER_cardOrder = "vipCardOrder";
    public static String SDK007_USER_cardPayment = "vipCard/payment";
    public static String WAN91_USER_ACTIVATION = "user/activation";
    public static String WAN91_USER_CREATEROLE = "user/createRole";
    public static String SDK007_USER_LOGOUT = "logout";
    public static String SDK007_USER_CHOOSESMALL = "user/chooseSmall";
    public static String SDK007_getHeziToken = "getHeziToken";
    public static String SDK007_GETOrderPrice = "user/getOrderPrice";
    public static String SDK007_ORDER_TIPS = "order/tips";
    public static String SDK007_USER_PRIVARYURL = "user/privaryUrl";

    public static void setBaseUrl(String url) {
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (!SDK007_APP_INIT.contains(url))
            SDK007_APP_INIT = url + SDK007_APP_INIT.replaceFirst("^\\w+://[^/]+/", "");
    }

    public static void initAPI(InItResult res, OnInitListener listener) {
        // "/" is appended without checking, so res paths are joined directly, e.g. api_url "X"
        // yields "X/user/login".
        String domain = res.getApi_url() + "/";
        String payDomain = res.getPay_url() + "/";
        Referer = res.getRefer_url();
        FLOAT_URL = res.getH5_url();
        PRIVACY_URL = res.getPrivacy_url();
        KF_URL = res.getCustomer_url();
        SDK007_USER_REGISTER = domain + "user/register";
        SDK007_USER_LOGIN = domain + "user/login";
        SDK007_SEND_SMS = domain + "user/sendSms";
        SDK007_LOGIN_PHONE = domain + "user/phoneRegisterLogin";
        SDK007_ADD_SMALL = domain + "user/addSmall";
        SDK007_SEND_SMS_FORGET_PWD = domain + "user/forgetPasswordSms";
        SDK007_UPDATE_PWD = domain + "user/updatePassword";
        SDK007_checkPassword = domain + "user/checkPassword";
        SDK007_REAL_NAME = domain + "user/realNameVerify";
        SDK007_QUICK_PARAM = domain + "user/oneClickReg";
        SDK007_USER_SECRET = domain + "user/secret";
        SDK007_USER_ONCLICKUSERLOGIN = domain + "user/oneClickUserLogin";
        SDK007_GET_BALANCE = domain + "user/balance";
        SDK007_USERINFO = domain + "user/userInfo";
        // The path differs from the default: "/smallLists" becomes "user/smallLists" on the api
        // domain.
        SDK007_SMALL_LIST = domain + "user/smallLists";
        SDK007_bindPhoneSms = domain + "user/bindPhoneSms";
        SDK007_bindPhone = domain + "user/bindPhone";
        // Order and payment endpoints use pay_url (payDomain); account endpoints and order/tips use
        // api_url.
        SDK007_CREATE_ORDER = payDomain + "user/order";
        SDK007_ORDER_PAY = payDomain + "user/pay";
        SDK007_payCouponLists = payDomain + "user/payCouponLists";
        SDK007_PAY_walletPayment = payDomain + "user/walletPayment";
        SDK007_PAY_QUERYORDER = payDomain + "user/queryOrder";
        SDK007_PAY_QUERYORDER2 = payDomain + "user/queryOrder2";
        // The VIP card endpoints sit on the pay domain without the "user/" prefix the other
        // payment paths use.
        SDK007_USER_cardOrder = payDomain + "vipCardOrder";
        SDK007_USER_cardPayment = payDomain + "vipCard/payment";
        WAN91_USER_ACTIVATION = domain + "user/activation";
        WAN91_USER_CREATEROLE = domain + "user/createRole";
        // Logout gains a "user/" prefix here that its default value lacks.
        SDK007_USER_LOGOUT = domain + "user/logout";
        SDK007_USER_CHOOSESMALL = domain + "user/chooseSmall";
        SDK007_getHeziToken = domain + "getHeziToken";
        // getOrderPrice is the one price query placed on the pay domain, not the api domain.
        SDK007_GETOrderPrice = payDomain + "user/getOrderPrice";
        SDK007_ORDER_TIPS = domain + "order/tips";
        SDK007_USER_PRIVARYURL = domain + "user/privaryUrl";
    }
}
