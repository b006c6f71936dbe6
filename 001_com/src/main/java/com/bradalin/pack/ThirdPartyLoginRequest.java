package com.bradalin.pack;

/**
 * TapTap login: the encrypted {kid, mac_key} of the TapTap access token.
 */
@RequestInfo(builder = CommonParamsInterceptor.class, url = ApiUrls.TAPTAP_LOGIN_URL)
public class ThirdPartyLoginRequest extends BaseRequest {
    public ThirdPartyLoginRequest(String uinfo) {
        addParameter("uinfo", uinfo);
    }
}
