/*
 * Holds the absolute endpoint URLs the SDK posts to, spread across the api, order, pay and partner
 * subdomains of one host, plus bare base URLs and a scheme prefix. Each endpoint string is spelled
 * out in full and not built from a base constant, so changing a base URL moves no endpoint. A host
 * change therefore means editing both the base and every endpoint under it. The version segment
 * (v1, v2, v3) is chosen per endpoint, so raising one leaves the others as they are.
 */
package com.bradalin.pack;

public class ApiUrls {
    public static final String DEVICE_INDEX_URL = "https://api.sdkhost.example/api/v1/device/index";
    /**
     * Scheme only, ending in its two slashes, so a bare host appended to it forms a full origin.
     */
    public static final String PROTOCOL_PREFIX = "https://";
    /**
     * API_ROOT_URL and API_BASE_URL hold the same value; both end in a slash, so a path appended
     * to either must not begin with one.
     */
    public static final String API_ROOT_URL = "https://api.sdkhost.example/";
    public static final String API_BASE_URL = "https://api.sdkhost.example/";
    public static final String ORDER_BASE_URL = "https://order.sdkhost.example/";
    public static final String PARTNER_BASE_URL = "https://partner.sdkhost.example/";
    public static final String PAY_BASE_URL = "https://pay.sdkhost.example/";
    public static final String H5_BASE_URL = "https://h5.sdkhost.example/";
    public static final String RES_BASE_URL = "https://res.sdkhost.example/";
    public static final String ROLE_INDEX_URL = "https://api.sdkhost.example/api/v1/role/index";

    /**
     * Session and account endpoints: initialisation, username lookup, and the account and mobile
     * login and registration pairs; mobile login is v2 while mobile registration is v1.
     */
    public static final String SY_INIT_URL = "https://api.sdkhost.example/api/v2/sy/init";
    public static final String GET_UNAME_URL = "https://api.sdkhost.example/api/v1/get/uname";
    public static final String ACCOUNT_LOGIN_URL = "https://api.sdkhost.example/api/v1/sy/login/account";
    public static final String ACCOUNT_REG_URL = "https://api.sdkhost.example/api/v1/sy/reg/account";
    public static final String MOBILE_REG_URL = "https://api.sdkhost.example/api/v1/sy/reg/mobile";
    public static final String MOBILE_LOGIN_URL = "https://api.sdkhost.example/api/v2/sy/login/mobile";

    public static final String TAPTAP_LOGIN_URL = "https://api.sdkhost.example/api/v1/sy/login/taptap";
    public static final String TOKEN_LOGIN_URL = "https://api.sdkhost.example/api/v1/sy/login/token";
    public static final String PASSWORD_NEW_URL = "https://api.sdkhost.example/api/v1/password/new";
    /**
     * The only non-final field here, so code can reassign the heartbeat target at run time, and
     * each read sees the latest assignment.
     */
    public static String HEARTBEAT_URL = "https://api.sdkhost.example/api/v2/sdk/user/heartbeat";
    public static final String CHANGE_MOBILE_URL = "https://api.sdkhost.example/api/v2/change/mobile";
    public static final String BIND_MOBILE_URL = "https://api.sdkhost.example/api/v1/bind/mobile";
    public static final String VERIFY_MOBILE_URL = "https://api.sdkhost.example/api/v1/verify/mobile";
    public static final String DELETE_USER_URL = "https://api.sdkhost.example/api/v1/sdk/user/delete";

    public static final String BIND_INFO_ID_URL = "https://api.sdkhost.example/api/v1/bindInfo/id";
    public static final String VERIFY_ID_URL = "https://api.sdkhost.example/api/v1/verify/id";
    /**
     * Order history sits on the order subdomain at v3; payment creation, payment-method listing
     * and the two query versions sit on the pay subdomain.
     */
    public static final String MY_GAME_ORDER_URL = "https://order.sdkhost.example/api/v3/mygame/order";
    public static final String PLAY_CREATE_URL = "https://pay.sdkhost.example/api/v1/play/create";
    public static final String WAY_LIST_URL = "https://pay.sdkhost.example/api/v1/way/lists";
    public static final String QUERY_INDEX_URL = "https://pay.sdkhost.example/api/v1/query/index";
    public static final String QUERY_INDEX_V2_URL = "https://pay.sdkhost.example/api/v2/query/index";
    public static final String PARTNER_ORDER_URL = "https://partner.sdkhost.example/api/v1/partner/order";
    public static final String USER_VERIFY_URL = "https://api.sdkhost.example/api/v1/user/verify";
    public static final String SEND_CODE_URL = "https://api.sdkhost.example/api/v2/send/code";

    public static final String PARTNER_LOGIN_URL = "https://partner.sdkhost.example/api/v1/partner/login/account";

    public static final String SDK_USER_URL = "https://api.sdkhost.example/api/v1/sdk/user";


    public ApiUrls() {
    }
}
