package com.bradalin.pack;

/**
 * Sets a new password for the account of a phone, confirmed by its SMS code; phone and password
 * go inside the encrypted uinfo, as on phone registration.
 */
@RequestInfo(builder = CommonParamsInterceptor.class, url = ApiUrls.PASSWORD_NEW_URL)
public class ResetPasswordRequest extends BaseRequest {
    public ResetPasswordRequest(String mobile, String code, String password) {
        addParameter("code", code);
        addParameter("uinfo", LoginManager.encryptMobilePassword(mobile, password));
    }
}
