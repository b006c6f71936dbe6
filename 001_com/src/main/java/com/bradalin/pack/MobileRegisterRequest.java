/*
 * Builds the mobile registration request from the caller's code and uinfo, using the builder and
 * endpoint named in its annotation.
 */
package com.bradalin.pack;

@RequestInfo(builder = CommonParamsInterceptor.class, url = "https://api.sdkhost.example/api/v1/sy/reg/mobile")
public class MobileRegisterRequest extends BaseRequest {
    public MobileRegisterRequest(String code, String uinfo) {
        buildParams(code, uinfo);
    }

    private void buildParams(String code, String uinfo) {
        addParameter("code", code);
        addParameter("uinfo", uinfo);
    }
}
