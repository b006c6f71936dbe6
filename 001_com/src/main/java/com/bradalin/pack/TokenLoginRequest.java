/*
 * Builds a token login request that sends the caller's uinfo and access token unchanged, using the
 * builder and endpoint named in its annotation.
 */
package com.bradalin.pack;

@RequestInfo(builder = CommonParamsInterceptor.class, url = "https://api.sdkhost.example/api/v1/sy/login/token")
public class TokenLoginRequest extends BaseRequest {
    public TokenLoginRequest(String uinfo, String accessToken) {
        buildParams(uinfo, accessToken);
    }

    private void buildParams(String uinfo, String accessToken) {
        addParameter("uinfo", uinfo);
        addParameter("access_token", accessToken);
    }
}
