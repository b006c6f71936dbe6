/*
 * OkHttp interceptor that hands request and response lines, headers and, at BODY level, payloads
 * to a supplied Logger at Android's INFO priority. At NONE it passes the request straight through.
 */
package com.norrazo.plugin.core.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * 请求日志：HEADERS 记录请求行、响应码和头，BODY 另外记录请求体和响应体（最多 1 MB）
 */
public class CustomLoggerInterceptor implements Interceptor {

    public enum Level {
        NONE, HEADERS, BODY
    }

    public interface Logger {
        void log(int level, String message);
    }

    private final Logger logger;
    /**
     * Volatile so a setLevel call on one thread is seen by requests running on others.
     */
    private volatile Level level = Level.NONE;

    public CustomLoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Checked first so NONE adds no buffering or timing work.
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log(Log.INFO, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        if (level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            // The body is written into a separate buffer, so reading it for the log leaves the
            // request's own body intact for sending.
            request.body().writeTo(buffer);
            logger.log(Log.INFO, buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds divided by 1,000,000 give whole milliseconds, truncated.
        long tookMs = (System.nanoTime() - start) / 1000000;
        logger.log(Log.INFO, "<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)\n" + response.headers());
        if (level == Level.BODY && response.body() != null) {
            // peekBody copies at most 1 MB without consuming the body, so the caller can still
            // read the full response.
            logger.log(Log.INFO, response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
