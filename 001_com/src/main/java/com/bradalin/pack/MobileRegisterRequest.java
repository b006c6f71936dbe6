package com.bradalin.pack;

/**
 * Sends the verification code and the user info; argument order is code first, then uinfo.
 */
@RequestInfo(builder = CommonParamsInterceptor.class, url = "https://api.sdkhost.example/api/v1/sy/reg/mobile")
public class MobileRegisterRequest extends BaseRequest {
    public MobileRegisterRequest(String str, String str2) {
        buildParams(str, str2);
    }

    private void buildParams(String str, String str2) {
        // Both values go out unchanged under the keys "code" and "uinfo".
        addParameter("code", str);
        addParameter("uinfo", str2);
    }
}
