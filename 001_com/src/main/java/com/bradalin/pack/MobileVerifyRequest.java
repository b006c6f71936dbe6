/*
 * Builds a mobile-verification request whose parameters are the given user name, mobile number,
 * code and type plus the current access token; the URL and the parameter builder class come from
 * the RequestInfo annotation.
 */
package com.bradalin.pack;

/**
 * The access_token parameter takes SdkConfig.getAccessToken(), the same value RequestUtil
 * sends as "token".
 */
@RequestInfo(
        url = "https://sdk-api.example/api/v1/verify/mobile",
        builder = BasicParamsInterceptor.class
)
public class MobileVerifyRequest extends BaseRequest {

    public MobileVerifyRequest(String uname,String mobile, String code, String type) {
       buildParams(uname,mobile, code, type);
    }

    private void buildParams(String uname,String mobile, String code, String type) {

        addParameter("uname", uname);
        addParameter("mobile", mobile);
        addParameter("code", code);
        addParameter("type", type);
        addParameter("access_token", SdkConfig.getAccessToken());
    }
}
