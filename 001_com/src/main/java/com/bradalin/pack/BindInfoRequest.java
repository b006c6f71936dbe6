package com.bradalin.pack;

@RequestInfo(
        builder = TimedParamsInterceptor.class,
        url = "https://service.example/api/v1/bindInfo/id"
)
public class BindInfoRequest extends BaseRequest {

    /**
     * Parameters are read from SdkConfig when the request is constructed, not when it is sent.
     */
    public BindInfoRequest() {
        buildParams();
    }

    private void buildParams() {
        String uname = SdkConfig.getUname();
        String access_token = SdkConfig.getAccessToken();
        addParameter("uname", uname);
        addParameter("access_token",access_token);
    }

}
