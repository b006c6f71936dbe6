/*
 * Declares, through RequestInfo, the uname endpoint URL and DeviceParamsInterceptor as its
 * builder; its own buildParams adds nothing.
 */
package com.bradalin.pack;

@RequestInfo(
        url = "https://sdk.example/api/v1/get/uname",
        builder = DeviceParamsInterceptor.class)
public class UnameRequest extends BaseRequest {
    public UnameRequest() {
        buildParams();
    }

    private void buildParams() {}

}
