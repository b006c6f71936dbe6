/*
 * Interceptor that adds game and platform ids, client type and a timestamp to each request, with
 * no member id, and signs the resulting body params. Values come from SdkConfig when the
 * interceptor is built. Signing covers only params already on the request when addSignature runs,
 * and the sign param is appended afterwards.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClientParamsInterceptor extends BaseInterceptor {
    public String gameId = SdkConfig.getGameId();
    public String platformId = SdkConfig.getPlatformId();
    public String clientType = "android";
    /**
     * Unix time in whole seconds, captured once per instance: 1700000000123 ms becomes
     * "1700000000".
     */
    public String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("gid", this.gameId);
        request.addParameter("pid", this.platformId);
        request.addParameter("client", this.clientType);
        request.addParameter("tm", this.timestamp);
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

        // Arrays.sort orders keys by UTF-16 code unit, so uppercase names sort before lowercase
        // ones and "client" comes before "gid", "pid" and "tm".
        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();

        int i;
        for(i = 0; i < keyCount; ++i) {
            String key = keys[i];
            String value = (String)paramMap.get(key);
            // Emptiness is tested before trimming, so a value made only of spaces still emits
            // "key=&" with nothing after the equals sign.
            if(!TextUtils.isEmpty(value)) {
                StringBuilder entry = builder.append(key).append("=");
                value = value.trim();
                entry.append(value).append("&");
            }
        }

        // Worked example: params gid=7, pid=3, client=android, tm=100 give
        // "client=android&gid=7&pid=3&tm=100&" followed by the game key, which is then hashed and
        // lowercased.
        String sign = SdkConfig.getGameKey();
        StringBuilder signBuilder = builder.append(sign);
        sign = signBuilder.toString();
        sign = Md5Util.md5String(sign);
        return sign.toLowerCase();
    }
}
