/*
 * Adds common identity parameters and a signature to outgoing requests as a BaseInterceptor.
 * addRequestParams puts game, platform, member, client type, timestamp and device id on the
 * request. addSignature signs whatever getBodyParams returns at the moment it runs, so parameters
 * added later are not covered. The request URL is taken unchanged from RequestInfo.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RequestSigner extends BaseInterceptor {
    public String gameId = SdkConfig.getGameId();
    public String platformId = SdkConfig.getPlatformId();
    public String memberId = SdkConfig.getMemberId();
    public String clientType = "android";
    /**
     * Seconds since the epoch, captured once when the signer is built, so every request through
     * the same instance carries the same tm.
     */
    public String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
    public String deviceId = DeviceInfo.getInstance().getDeviceId();

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("gid", this.gameId);
        request.addParameter("pid", this.platformId);
        request.addParameter("mid", this.memberId);
        request.addParameter("client", this.clientType);
        request.addParameter("tm", this.timestamp);
        request.addParameter("device_id", this.deviceId);
    }

    @Override
    public void addSignature(BaseRequest request, String[] args) throws Throwable {
        request.addParameter("sign", this.buildSignature(request.getBodyParams()));
    }

    @Override
    public String getRequestUrl(BaseRequest request, RequestInfo requestInfo) throws Throwable {
        return requestInfo.url();
    }

    // Sorted non-empty "key=value&" pairs followed by the configured secret, hashed and lower-cased.
    private String buildSignature(List<Param> params) {
        // A map keyed by name means a repeated parameter name keeps only its last value; every
        // value must be non-null because toString is called on it.
        HashMap paramsMap = new HashMap();

        for(int i = 0; i < params.size(); ++i) {
            paramsMap.put(params.get(i).name, params.get(i).value.toString());
        }

        Set<String> keys = paramsMap.keySet();
        String[] keysArray = new String[keys.size()];
        int index = 0;

        Iterator<String> iterator;
        for(iterator = keys.iterator(); iterator.hasNext(); ++index) {
            String v = iterator.next();
            keysArray[index] = v;
        }

        // Natural String order compares UTF-16 code units, so uppercase names sort before
        // lowercase ones.
        Arrays.sort(keysArray);
        StringBuilder paramBuilder = new StringBuilder();

        int i;
        String key;
        for(i = 0; i < keysArray.length; ++i) {
            key = keysArray[i];
            String value = (String)paramsMap.get(key);
            // Empty values are left out of the signed text, and the others are trimmed before they
            // are appended.
            if (!TextUtils.isEmpty(value)) {
                paramBuilder.append(key + "=" + value.trim() + "&");
            }
        }

        // For example, tm=5, gid=7 and an empty mid give "gid=7&tm=5&" followed by the game key,
        // which is then passed to md5String and lower-cased.
        paramBuilder.append(SdkConfig.getGameKey());
        return Md5Util.md5String(paramBuilder.toString()).toLowerCase();
    }
}
