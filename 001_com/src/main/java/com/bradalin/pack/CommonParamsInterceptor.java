/*
 * Interceptor that adds game, platform, platform-member and member ids, client type, a client id,
 * a device id and a timestamp to each request, then signs the body params. Unlike the other
 * interceptors here, it reads tm and the two DeviceInfo ids on every addRequestParams call, while
 * the SdkConfig ids stay fixed from construction. addSignature hashes only what is already on the
 * request, then appends sign.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommonParamsInterceptor extends BaseInterceptor {
    public String gameId = SdkConfig.getGameId();
    public String platformId = SdkConfig.getPlatformId();
    public String platformMemberId = SdkConfig.getPlatformMemberId();
    public String memberId = SdkConfig.getMemberId();
    public String clientType = "android";

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("gid", this.gameId);
        request.addParameter("pid", this.platformId);
        request.addParameter("p_mid", this.platformMemberId);
        request.addParameter("mid", this.memberId);
        request.addParameter("client", this.clientType);
        request.addParameter("client_id", DeviceInfo.getInstance().getClientId());
        // Computed per call, so a reused instance sends the current second each time and not its
        // construction time.
        request.addParameter("tm", String.valueOf(System.currentTimeMillis() / 1000L));
        request.addParameter("device_id", DeviceInfo.getInstance().getDeviceId());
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
        // A HashMap keeps no key order, which is why the keys are copied to an array and sorted
        // below before the string is built.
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
            // Null or empty values stay on the request but drop out of the signed string; sorted
            // keys run client, client_id, device_id, gid, mid, p_mid, pid, tm, so an empty mid
            // leaves nothing between the gid and p_mid entries.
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
