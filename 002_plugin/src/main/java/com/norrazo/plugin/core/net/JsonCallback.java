/*
 * Bridges OkHttp's callback to the SDK's envelope format, with every outcome delivered through one
 * static main-thread Handler.
 */
package com.norrazo.plugin.core.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.suny.libs.net.exception.TokenException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络请求回调。服务器返回 {code, msg, data}：code 为 CODE_SUCCESS 时把 data 解析成 T（T 为 String 时是 data 的原文）
 * 交给 onResponse；CODE_TOKEN_INVALID 时 onError 收到 TokenException；其他 code 和网络错误也走 onError。都在主线程回调。
 */
public abstract class JsonCallback<T> implements Callback {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TOKEN_INVALID = 401;

    /**
     * Both callbacks are posted here, so subclasses may touch UI directly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    public abstract void onError(Exception e);

    public abstract void onResponse(T data);

    @Override
    public void onFailure(Call call, IOException e) {
        postError(new Exception("网络异常，请稍后再试", e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        final T data;
        try {
            // The body is read before the status check; a non-2xx reply is still drained, and the
            // finally block closes it.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new Exception("网络异常：" + response.code());
            }
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A missing code becomes -1, which is not CODE_SUCCESS, so the message becomes the
            // error.
            int code = json.has("code") ? json.get("code").getAsInt() : -1;
            // Covers both an absent msg and an explicit JSON null.
            String msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "请求失败";
            // Checked before the generic failure so callers can tell an expired login apart by its
            // exception type.
            if (code == CODE_TOKEN_INVALID) {
                throw new TokenException(msg);
            }
            if (code != CODE_SUCCESS) {
                throw new Exception(msg);
            }
            // Parsing happens inside the try, so malformed data also reaches onError rather than
            // onResponse.
            data = parseData(json.get("data"));
        } catch (Exception e) {
            postError(e);
            return;
        } finally {
            // Runs on both paths, after the error is posted or the data is parsed.
            response.close();
        }
        // Posted outside the try, so an exception thrown by onResponse(T) surfaces on the main
        // thread and is not turned into onError.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(data);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T parseData(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // Reads T from the subclass's declared superclass, so the callback must directly subclass
        // JsonCallback with a concrete type, such as new JsonCallback<JYUserInfo>() {}; otherwise
        // the cast fails and onError receives the exception.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            // A primitive "abc" yields abc without quotes; an object such as {"a":1} yields its
            // JSON text.
            return (T) (element.isJsonPrimitive() ? element.getAsString() : element.toString());
        }
        return gson.fromJson(element, type);
    }

    private void postError(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }
}
