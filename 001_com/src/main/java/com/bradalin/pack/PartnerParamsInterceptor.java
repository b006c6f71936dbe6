/*
 * Interceptor that adds game, platform, platform-member and member ids, client type and a
 * timestamp to each request, and signs the body params with the game key. Each value is fixed when
 * the instance is built, so a long-lived instance keeps sending its first tm. Signing covers only
 * params already present when addSignature runs, and sign is appended after the hash.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PartnerParamsInterceptor extends BaseInterceptor {
    public String gameId = SdkConfig.getGameId();
    public String platformId = SdkConfig.getPlatformId();
    /**
     * Read from SdkConfig at construction; if it is empty then, p_mid is still sent but left out
     * of the signed string.
     */
    public String platformMemberId = SdkConfig.getPlatformMemberId();
    public String memberId = SdkConfig.getMemberId();
    public String clientType = "android";
    public String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("gid", this.gameId);
        request.addParameter("pid", this.platformId);
        request.addParameter("p_mid", this.platformMemberId);
        request.addParameter("mid", this.memberId);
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

        // This interceptor's own params sort as client, gid, mid, p_mid, pid, tm, since "_" sorts
        // before "i".
        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();

        int i;
        for(i = 0; i < keyCount; ++i) {
            String key = keys[i];
            String value = (String)paramMap.get(key);
            // A value made only of whitespace passes this check and is then trimmed to nothing,
            // giving an entry such as "mid=&".
            if(!TextUtils.isEmpty(value)) {
                StringBuilder entry = builder.append(key).append("=");
                value = value.trim();
                entry.append(value).append("&");
            }
        }

        String sign = SdkConfig.getGameKey();
        StringBuilder signBuilder = builder.append(sign);
        sign = signBuilder.toString();
        sign = Md5Util.md5String(sign);
        return sign.toLowerCase();
    }
}
