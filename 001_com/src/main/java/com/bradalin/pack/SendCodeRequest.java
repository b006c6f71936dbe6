/*
 * Builds a verification-code request for a type and mobile number. The two constructors differ in
 * how channel and access token are set.
 */
package com.bradalin.pack;

@RequestInfo(builder = RequestSigner.class, url = "https://api.sdkhost.example/api/v2/send/code")
public class SendCodeRequest extends BaseRequest {
    public SendCodeRequest(String type, String mobile, String accessToken) {
        buildParams(type, mobile, accessToken);
    }

    private void buildParams(String type, String mobile, String accessToken) {
        addParameter("type", type);
        addParameter("mobile", mobile);
        addParameter("access_token", accessToken);
        // The constructor that takes a token always uses the sms channel.
        addParameter("channel", "sms");
    }

    public SendCodeRequest(String type, String mobile, int channel) {
        addParameter("type", type);
        addParameter("mobile", mobile);
        // 0 selects "sms", and any other value, such as 1 or -1, selects "voice".
        addParameter("channel", channel == 0 ? "sms" : "voice");
        addParameter("access_token", "");
    }
}
