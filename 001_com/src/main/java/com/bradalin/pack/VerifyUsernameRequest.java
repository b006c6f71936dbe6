/*
 * Builds a request that sends one given username as the "uname" parameter to the annotated verify
 * endpoint.
 */
package com.bradalin.pack;

@RequestInfo(
        url = "https://sdk-api.example/api/v1/user/verify",
        builder = CommonParamsInterceptor.class
)
public class VerifyUsernameRequest extends BaseRequest {

    public VerifyUsernameRequest(String uname) {
        buildParams(uname);
    }

    private void buildParams(String uname) {
        addParameter("uname", uname);
    }

}
