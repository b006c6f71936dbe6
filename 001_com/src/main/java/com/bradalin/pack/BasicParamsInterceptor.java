/*
 * Request interceptor that stamps each request with game, platform and member ids, a client type
 * and a timestamp, then signs the body params. Field values are read from SdkConfig once, when the
 * interceptor is constructed, so later config changes reach only new instances. addSignature
 * hashes whatever body params exist when it is called, so the common params are covered only if
 * addRequestParams ran first. The sign param is added after hashing and is not part of its own
 * input.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BasicParamsInterceptor extends BaseInterceptor {
    public String gameId = SdkConfig.getGameId();
    public String platformId = SdkConfig.getPlatformId();
    public String memberId = SdkConfig.getMemberId();
    public String clientType = "android";
    /**
     * Seconds since the epoch, fixed at construction, so every request through this instance
     * carries the same tm value.
     */
    public String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);


    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("gid", this.gameId);
        request.addParameter("pid", this.platformId);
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

    /**
     * Concatenates the body params' string forms with no separator, in list order; returns null,
     * not an empty string, when the list is null or empty.
     */
    public String joinBodyParams(BaseRequest param) {
        String content = null;
        List listParams = param.getBodyParams();
        if (listParams != null && param.getBodyParams().size() > 0) {
            for (int i = 0; i < param.getBodyParams().size(); i++) {
                content = (content == null ? "" : content) + param.getBodyParams().get(i);
            }
        }
        return content;
    }

    @Override
    public String getRequestUrl(BaseRequest request, RequestInfo requestInfo) throws Throwable {
        return requestInfo.url();
    }

    // Joins the non-empty params sorted by name as "name=value&", appends the salt, then hashes and lowercases.
    private String buildSignature(List<Param> params) {
        // Collapses params into a map keyed by name, so with duplicate names only the last value
        // counts; each value must be non-null because toString is called on it.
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

        String sign = SdkConfig.getGameKey();
        StringBuilder signBuilder = builder.append(sign);
        sign = signBuilder.toString();
        sign = Md5Util.md5String(sign);
        return sign.toLowerCase();
    }

}
