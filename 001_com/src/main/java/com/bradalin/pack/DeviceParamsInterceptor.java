/*
 * Interceptor that adds timestamp, game and platform ids, client type and device id to each
 * request, then signs the body params with the game key. All five values are captured when the
 * instance is built, the device id through DeviceInfo's singleton. The order of the addParameter
 * calls does not affect the signature, because buildSignature re-sorts by name. The sign param is
 * appended only after hashing.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DeviceParamsInterceptor extends BaseInterceptor {
    public String gameId = SdkConfig.getGameId();
    public String platformId = SdkConfig.getPlatformId();
    public String clientType = "android";
    public String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
    /**
     * Read once at construction and kept for this instance's lifetime; if it is empty then,
     * device_id is still sent but is skipped in the signature.
     */
    public String deviceId = DeviceInfo.getInstance().getDeviceId();

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("tm", this.timestamp);
        request.addParameter("gid", this.gameId);
        request.addParameter("pid", this.platformId);
        request.addParameter("client", this.clientType);
        request.addParameter("device_id", this.deviceId);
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
        // Fills keys in the set's iteration order, which is arbitrary; only the sort that follows
        // makes the signed string repeatable.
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
        // The digest from Md5Util is lowercased, so the result does not depend on the letter case
        // that helper emits.
        sign = Md5Util.md5String(sign);
        return sign.toLowerCase();
    }
}
