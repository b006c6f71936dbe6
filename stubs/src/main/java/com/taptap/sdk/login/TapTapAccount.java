// Stand-in for the TapTap SDK's TapTapAccount (tap-login is an AAR not available here).
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String openId;
    private final AccessToken accessToken;

    TapTapAccount(String openId, AccessToken accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
