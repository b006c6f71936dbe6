package com.bradalin.pack;

/**
 * Anti-addiction heartbeat of the logged-in account; the builder adds uname, access_token and
 * the device id. The URL is ApiUrls.HEARTBEAT_URL's (not final, so not usable here).
 */
@RequestInfo(builder = UserParamsInterceptor.class, url = "https://api.sdkhost.example/api/v2/sdk/user/heartbeat")
public class HeartBeatRequest extends BaseRequest {
}
