/*
 * Builds the account registration request: the encoded account string given to the constructor is
 * sent as its only added parameter, "uinfo".
 */
package com.bradalin.pack;

/**
 * 普通账号注册
 */
@RequestInfo(
        url = "https://sdk-api.example/api/v1/sy/reg/account",
        builder = CommonParamsInterceptor.class
)
public class AccountRegisterRequest extends BaseRequest {

    public AccountRegisterRequest(String uinfo) {
        buildParams(uinfo);
    }

    private void buildParams(String uinfo) {
        addParameter("uinfo", uinfo);
    }

}
