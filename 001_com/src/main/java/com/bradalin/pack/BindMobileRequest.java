/*
 * Builds the request that binds a phone number to an account. It sends the username, phone number
 * and code, plus the access token from SdkConfig; the target and builder come from the annotation.
 */
package com.bradalin.pack;

/**
 * Request for binding a phone number to an existing account.
 */
@RequestInfo(
    builder = BasicParamsInterceptor.class,
    url = "https://sdk-api.example/api/v1/bind/mobile"
)
public class BindMobileRequest extends BaseRequest {

    public BindMobileRequest(String username, String mobile, String code) {
        buildParams(username, mobile, code);
    }

    private void buildParams(String username, String mobile, String code) {
        addParameter("uname", username);
        addParameter("mobile", mobile);
        addParameter("code", code);
        // The token is read from SdkConfig once, when the request is constructed.
        // DeleteAccountRequest instead takes it from its caller.
        addParameter("access_token", SdkConfig.getAccessToken());
    }
}
