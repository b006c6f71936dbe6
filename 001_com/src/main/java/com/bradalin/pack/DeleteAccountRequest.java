package com.bradalin.pack;

/**
 * Request for deleting the account.
 */
@RequestInfo(
    builder = DeviceParamsInterceptor.class,
    url = "https://sdk-api.example/api/v1/sdk/user/delete"
)
public class DeleteAccountRequest extends BaseRequest {

    /**
     * All four arguments go straight to buildParams. This request reads no value from SdkConfig
     * itself.
     */
    public DeleteAccountRequest(String username, String cellphone, String cardNo, String cardName) {
        buildParams(username, cellphone, cardNo, cardName);
    }

    private void buildParams(String username, String cellphone, String cardNo, String cardName) {
        addParameter("code", username);
        addParameter("real_name", cellphone);
        addParameter("id_number", cardNo);
        addParameter("access_token", cardName);
    }
}
