/*
 * A singleton that fetches the current user through UserRequest. When the decrypted uinfo has a
 * non-empty bind_info.mobile, that number is stored with SdkConfig.setMobile. A failed request or
 * a parse error is only logged and no result reaches the caller, and an empty or missing mobile
 * leaves the stored value as it was.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Reloads the logged-in account's data from the server (after its bound phone changed).
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * The answer carries uinfo as login does (encrypted JSON); its bind_info.mobile is the bound
     * phone.
     */
    public void refreshUserInfo() {
        HttpClient.getInstance().send(new UserRequest(), new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                try {
                    // result.data is the raw JSON text of the data field; if uinfo is missing or
                    // does not decrypt to JSON, the catch below logs the error and stops.
                    JSONObject data = new JSONObject(result.data);
                    JSONObject uinfo = new JSONObject(UrlSafeCrypto.decryptUrlSafe(data.getString("uinfo")));
                    JSONObject bindInfo = uinfo.optJSONObject("bind_info");
                    if (bindInfo != null && !TextUtils.isEmpty(bindInfo.optString("mobile"))) {
                        SdkConfig.setMobile(bindInfo.optString("mobile"));
                    }
                } catch (Exception e) {
                    WdSdkImpl.logger.error("refreshUserInfo parse error: " + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                WdSdkImpl.logger.error("refreshUserInfo failed: " + ex.getMessage());
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
