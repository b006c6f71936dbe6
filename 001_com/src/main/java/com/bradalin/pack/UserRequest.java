/*
 * Declares a request tied by @RequestInfo to a user URL, with UserParamsInterceptor given as its
 * builder.
 */
package com.bradalin.pack;

@RequestInfo(
        url = "https://game-api.platform.example/api/v1/sdk/user",
        builder = UserParamsInterceptor.class
)
public class UserRequest extends BaseRequest {

    public UserRequest() {
        buildParams();
    }

    private void buildParams() {

    }
}
