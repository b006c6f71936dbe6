package com.bradalin.pack;

/**
 * Asks the server to send a code to a mobile number.
 */
@RequestInfo(builder = RequestSigner.class, url = "https://api.sdkhost.example/api/v2/send/code")
public class SendCodeRequest extends BaseRequest {
    /**
     * This form always uses SMS and takes the token from the caller.
     */
    public SendCodeRequest(String str, String str2, String str3) {
        buildParams(str, str2, str3);
    }

    private void buildParams(String str, String str2, String str3) {
        addParameter("type", str);
        addParameter("mobile", str2);
        addParameter("access_token", str3);
        addParameter("channel", "sms");
    }

    /**
     * The int picks the channel: 0 means SMS, and any other value means voice. No token is sent;
     * access_token is an empty string.
     */
    public SendCodeRequest(String str, String str2, int i) {
        addParameter("type", str);
        addParameter("mobile", str2);
        addParameter("channel", i == 0 ? "sms" : "voice");
        addParameter("access_token", "");
    }
}
