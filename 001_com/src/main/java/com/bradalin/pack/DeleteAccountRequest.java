/*
 * Builds the account-deletion request. It sends a code, real name, ID number and an access token,
 * all supplied by the caller; the target and builder come from the annotation.
 */
package com.bradalin.pack;

/**
 * Request for deleting the account.
 */
@RequestInfo(
    builder = DeviceParamsInterceptor.class,
    url = "https://sdk-api.example/api/v1/sdk/user/delete"
)
public class DeleteAccountRequest extends BaseRequest {

    public DeleteAccountRequest(String code, String realName, String idNumber, String accessToken) {
        buildParams(code, realName, idNumber, accessToken);
    }

    private void buildParams(String code, String realName, String idNumber, String accessToken) {
        addParameter("code", code);
        addParameter("real_name", realName);
        addParameter("id_number", idNumber);
        addParameter("access_token", accessToken);
    }
}
