// Replacement for com.suny.libs.net.OkHttpUtils (the HTTP helper the plugin was built against):
// it holds the OkHttpClient that initClient gets and sends the plugin's form posts over okhttp3.
package com.suny.libs.net;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {

    private static OkHttpClient mClient;

    public static void initClient(OkHttpClient client) {
        mClient = client;
    }

    /**
     * The client set by initClient, or a default one when none was set.
     */
    public static synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    /**
     * Posts the params form-encoded; null values are sent as "".
     */
    public static void post(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        getClient().newCall(request).enqueue(callback);
    }
}
