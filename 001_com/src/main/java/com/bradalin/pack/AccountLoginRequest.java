package com.bradalin.pack;

/**
 * Logs in with account and password, both inside the encrypted uinfo.
 */
@RequestInfo(builder = CommonParamsInterceptor.class, url = ApiUrls.ACCOUNT_LOGIN_URL)
public class AccountLoginRequest extends BaseRequest {
    public AccountLoginRequest(String uinfo) {
        addParameter("uinfo", uinfo);
    }
}
