/*
 * Adds common parameters and a signature to each request. addRequestParams() adds the game id,
 * platform id, client type and timestamp. addSignature() then computes an MD5 digest over the body
 * parameters and the game key and adds it as "sign". The timestamp is taken once, at construction,
 * so every request handled by one instance carries the same tm.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignParamsProcessor extends BaseInterceptor {

    public String gameId;

    public String platformId;

    public String clientType;

    public String timestamp;

    public SignParamsProcessor() {
        gameId = SdkConfig.getGameId();
        platformId = SdkConfig.getPlatformId();
        clientType =  "android";
        // tm is in whole seconds, not milliseconds.
        timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public void addRequestParams(BaseRequest mRequest) throws Throwable {
        mRequest.addParameter("gid", gameId);
        mRequest.addParameter("pid",platformId);
        mRequest.addParameter("client",clientType);
        mRequest.addParameter("tm",timestamp);
    }

    @Override
    public void addSignature(BaseRequest mRequest, String[] sign) throws Throwable {
        // The sign covers the body parameters present at this call, and the sign parameter is
        // added after the digest is computed.
        String sg = buildSign(mRequest.getBodyParams());
        mRequest.addParameter("sign",sg);
    }

    @Override
    public String getRequestUrl(BaseRequest mRequest, RequestInfo mRequestInfo) throws Throwable {
        return mRequestInfo.url();
    }

    // Joins the non-empty parameters sorted by key as "key=value&", appends the sign key and hashes the result.
    private String buildSign(List<Param> params) {

        Map<String,String> postParams = new HashMap<>();
        for(int i = 0;i < params.size();++i){
            // If a name appears more than once, the later value replaces the earlier one.
            postParams.put(params.get(i).name,params.get(i).value.toString());
        }
        Set<String> keyset = postParams.keySet();
        String[] keysetarr = new String[keyset.size()];
        int ii = 0;
        for(String k:keyset){
            keysetarr[ii] = k;
            ii += 1;
        }

        // Keys are sorted in String natural order, so "client" comes before "gid", "pid" and "tm".
        Arrays.sort(keysetarr);
        StringBuilder postParamsStr = new StringBuilder();
        for(String key : keysetarr){
            String value = postParams.get(key);
            // A parameter with an empty value is left out entirely, key included.
            if(!TextUtils.isEmpty(value)){
                postParamsStr.append(key+"="+ value.trim() + "&");
            }
        }
        // The game key follows the trailing "&" with no separator. For example, gid=7 and tm=1
        // give "gid=7&tm=1&" followed by the key.
        postParamsStr.append(SdkConfig.getGameKey());

        String sign = Md5Util.md5String(postParamsStr.toString());

        // The digest is lowercased, so the result does not depend on the case Md5Util returns.
        return  sign.toLowerCase();
    }
}
