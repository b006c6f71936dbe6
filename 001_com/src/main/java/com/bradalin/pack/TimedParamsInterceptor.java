/*
 * Interceptor that adds a timestamp, game and platform ids and client type to each request, then
 * signs the body params with the game key from SdkConfig. Values are captured at construction. The
 * signature is an MD5 over the sorted non-empty params, so it covers only params already on the
 * request when it is computed, and sign itself is added last.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TimedParamsInterceptor extends BaseInterceptor {
    public String gameId = SdkConfig.getGameId();
    public String platformId = SdkConfig.getPlatformId();
    public String clientType = "android";
    /**
     * Whole seconds by integer division of currentTimeMillis by 1000: 1699999999999 ms gives
     * "1699999999".
     */
    public String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("tm", this.timestamp);
        request.addParameter("gid", this.gameId);
        request.addParameter("pid", this.platformId);
        request.addParameter("client", this.clientType);
    }

    @Override
    public void addSignature(BaseRequest request, String[] args) throws Throwable {
        List bodyParams = request.getBodyParams();
        String sign = this.buildSignature(bodyParams);
        request.addParameter("sign", sign);
    }

    @Override
    public String getRequestUrl(BaseRequest request, RequestInfo requestInfo) throws Throwable {
        return requestInfo.url();
    }

    // Joins the non-empty params sorted by name as "name=value&", appends the salt, then hashes and lowercases.
    private String buildSignature(List<Param> params) {
        HashMap paramMap = new HashMap();
        int index = 0;

        int count;
        // Each value is turned to text with toString, so numbers and other non-string values are
        // signed in their string form; a null value throws here.
        for(count = params.size(); index < count; ++index) {
            String name = params.get(index).name;
            String value = params.get(index).value.toString();
            paramMap.put(name, value);
        }

        Set keySet = paramMap.keySet();
        int keyCount = keySet.size();
        String[] keys = new String[keyCount];
        Iterator iterator = keySet.iterator();

        int keyIndex;
        for(keyIndex = 0; iterator.hasNext(); ++keyIndex) {
            String key = (String)iterator.next();
            keys[keyIndex] = key;
        }

        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();

        int i;
        for(i = 0; i < keyCount; ++i) {
            String key = keys[i];
            String value = (String)paramMap.get(key);
            if(!TextUtils.isEmpty(value)) {
                StringBuilder entry = builder.append(key).append("=");
                value = value.trim();
                entry.append(value).append("&");
            }
        }

        // With only the four params above, the hashed text is "client=android&gid=G&pid=P&tm=T&"
        // plus the game key, where G, P and T are the captured values.
        String sign = SdkConfig.getGameKey();
        StringBuilder signBuilder = builder.append(sign);
        sign = signBuilder.toString();
        sign = Md5Util.md5String(sign);
        return sign.toLowerCase();
    }
}
