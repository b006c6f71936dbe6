/*
 * Sends channel-server requests as form POSTs on OkHttp's worker threads and delivers every
 * outcome on the main thread. checkAuth builds the login parameters and calls post. post adds the
 * game's identity fields, encodes the form and sorts the JSON answer by its code. All failures go
 * through deliverError. The client and the main-looper Handler are static and shared by all calls,
 * and CHANNEL_HOST is read on each call to build the URL, so it must be set before the first
 * request.
 */
package com.norrazo.lib.channel.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.norrazo.lib.channel.ChannelSDK;
import com.norrazo.lib.hezi.GameConfig007;
import com.norrazo.lib.net.JsonCallback;
import com.suny.libs.net.exception.TokenException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道接口：表单 POST 到 CHANNEL_HOST，应答 {"code", "msg", "data"}，结果在主线程回调。
 */
public class ChannelHttpUtils {
    /**
     * Channel API base; GameConfig007 sets it from common_channel.json's appInitChannelUrl.
     */
    public static String CHANNEL_HOST = "";

    /**
     * Only code 200 passes data to onResponse; a missing or non-numeric code reads as 0 and
     * becomes a general error.
     */
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_TOKEN_INVALID = 401;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper, so onResponse and onError run on the UI thread even though OkHttp
     * calls back on its own threads.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Checks the current login's token with the channel server; an expired token gives a
     * TokenException.
     */
    public static void checkAuth(JsonCallback<String> callback) {
        Bundle loginInfo = ChannelSDK.getLoginInfo();
        // With no login, the error is posted through the handler at once and no request is sent.
        if (loginInfo == null) {
            deliverError(callback, new TokenException("未登录"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        // These are the same plugin_* keys that CPCallback.onLoginCallback puts into the login
        // Bundle.
        params.put("user_id", loginInfo.getString("plugin_userId"));
        params.put("token", loginInfo.getString("plugin_token"));
        params.put("auth", loginInfo.getString("plugin_auth"));
        post("checkAuth", params, callback);
    }

    /**
     * Posts params plus the game's appId, agentId and channelId to CHANNEL_HOST/path; data of a
     * success answer goes to onResponse, anything else to onError.
     */
    public static void post(String path, Map<String, String> params, final JsonCallback<String> callback) {
        // These puts change the caller's map and overwrite any appId, agentId or channelId the
        // caller already put in it.
        params.put("appId", GameConfig007.appId);
        params.put("agentId", GameConfig007.agentId);
        params.put("channelId", GameConfig007.channelId);
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty string.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // Adds a slash only when it is missing: a host of base/api becomes base/api/, and the
        // request goes to base/api/checkAuth.
        String host = CHANNEL_HOST.endsWith("/") ? CHANNEL_HOST : CHANNEL_HOST + "/";
        Request request = new Request.Builder().url(host + path).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int code = json.optInt("code");
                    final String msg = json.optString("msg");
                    if (code == CODE_SUCCESS) {
                        // When data is a JSON object, optString returns its JSON text; when data
                        // is absent, it returns an empty string.
                        final String data = json.optString("data");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(data);
                            }
                        });
                    } else if (code == CODE_TOKEN_INVALID) {
                        deliverError(callback, new TokenException(msg));
                    } else {
                        deliverError(callback, new Exception(msg));
                    }
                } catch (IOException | JSONException e) {
                    // An unreadable body or non-JSON text also ends in onError.
                    deliverError(callback, e);
                } finally {
                    // Runs on every path, parse failures included, so the response is always
                    // closed.
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final JsonCallback<String> callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }
}
