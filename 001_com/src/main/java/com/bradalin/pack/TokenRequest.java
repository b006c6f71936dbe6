package com.bradalin.pack;

/**
 * Mobile login: type "1" with the SMS code, type "2" (one-key login) with the carrier's token.
 */
@RequestInfo(builder = CommonParamsInterceptor.class, url = ApiUrls.MOBILE_LOGIN_URL)
public class TokenRequest extends BaseRequest {
    public TokenRequest(String uinfo, String code, String type, String token) {
        addParameter("uinfo", uinfo);
        addParameter("code", code);
        addParameter("type", type);
        addParameter("token", token);
    }
}
