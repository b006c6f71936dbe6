package com.bradalin.pack;

/**
 * Binds a new phone to the account, confirmed by its SMS code and the owner's real name and ID.
 */
@RequestInfo(builder = BasicParamsInterceptor.class, url = ApiUrls.CHANGE_MOBILE_URL)
public class ConfirmChangeBindRequest extends BaseRequest {
    public ConfirmChangeBindRequest(String mobile, String code, String realName, String idNumber) {
        addParameter("uname", SdkConfig.getUname());
        addParameter("mobile", mobile);
        addParameter("code", code);
        addParameter("real_name", realName);
        addParameter("id_number", idNumber);
        addParameter("access_token", SdkConfig.getAccessToken());
    }
}
