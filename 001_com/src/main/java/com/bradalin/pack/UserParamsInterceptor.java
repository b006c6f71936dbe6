/*
 * Interceptor that adds the widest user context: timestamp, game, platform and member ids,
 * username, access token, client type and device id, then signs the body params. All eight values
 * are taken from SdkConfig, DeviceInfo or fixed literals when the instance is built. An instance
 * made before the config changes keeps the old member, name and token. addSignature hashes the
 * current body params and appends sign afterwards.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserParamsInterceptor extends BaseInterceptor {
    public String gameId = SdkConfig.getGameId();
    public String platformId = SdkConfig.getPlatformId();
    public String memberId = SdkConfig.getMemberId();
    public String userName = SdkConfig.getUname();
    public String clientType = "android";
    /**
     * Sent as a plain body param and also part of the signed string whenever it is non-empty.
     */
    public String accessToken = SdkConfig.getAccessToken();
    public String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
    public String deviceId = DeviceInfo.getInstance().getDeviceId();

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("tm", this.timestamp);
        request.addParameter("gid", this.gameId);
        request.addParameter("pid", this.platformId);
        request.addParameter("mid", this.memberId);
        request.addParameter("uname", this.userName);
        request.addParameter("access_token", this.accessToken);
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
        // Later params with a name already seen replace the earlier value, so only one entry per
        // name is signed.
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

        // These params sort as access_token, client, device_id, gid, mid, pid, tm, uname; any
        // request-specific params fall in between by name.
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

        // The game key follows the last "&" directly, with no name, so the hashed text ends
        // "...uname=U&" and then the key.
        String sign = SdkConfig.getGameKey();
        StringBuilder signBuilder = builder.append(sign);
        sign = signBuilder.toString();
        sign = Md5Util.md5String(sign);
        return sign.toLowerCase();
    }
}
