/*
 * Form request sent through BasicParamsInterceptor to the ID-check URL.
 */
package com.bradalin.pack;

/**
 * Real-name verification of the logged-in account.
 */
@RequestInfo(builder = BasicParamsInterceptor.class, url = ApiUrls.VERIFY_ID_URL)
public class RealNameRequest extends BaseRequest {
    public RealNameRequest(String realName, String idNumber) {
        // uname and access_token are read from SdkConfig at construction. Build this after login
        // has set them, or both go out as null.
        addParameter("uname", SdkConfig.getUname());
        addParameter("real_name", realName);
        addParameter("id_number", idNumber);
        addParameter("access_token", SdkConfig.getAccessToken());
    }
}
