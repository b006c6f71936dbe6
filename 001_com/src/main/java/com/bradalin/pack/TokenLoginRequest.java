package com.bradalin.pack;

/**
 * Logs in with a stored token; argument order is uinfo first, then the token, the reverse of the
 * register request.
 */
@RequestInfo(builder = CommonParamsInterceptor.class, url = "https://api.sdkhost.example/api/v1/sy/login/token")
public class TokenLoginRequest extends BaseRequest {
    public TokenLoginRequest(String str, String str2) {
        buildParams(str, str2);
    }

    private void buildParams(String str, String str2) {
        // The first constructor argument is sent as "uinfo", the second as "access_token".
        addParameter("uinfo", str);
        addParameter("access_token", str2);
    }
}
