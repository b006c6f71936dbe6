/*
 * Sends the caller's partner login payload as the single partner_login_data parameter of a partner
 * account login request.
 */
package com.bradalin.pack;

@RequestInfo(builder = CommonParamsInterceptor.class, url = "https://partner.sdkhost.example/api/v1/partner/login/account")
public class PartnerAccountLoginRequest extends BaseRequest {
    public PartnerAccountLoginRequest(String partnerLoginData) {
        buildParams(partnerLoginData);
    }

    private void buildParams(String partnerLoginData) {
        addParameter("partner_login_data", partnerLoginData);
    }
}
