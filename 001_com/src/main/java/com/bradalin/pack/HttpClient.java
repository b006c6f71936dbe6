/*
 * Singleton HTTP layer over OkHttp, with a shared TaskExecutor for background work and a
 * main-thread Handler for delivering results. send() builds the form on the caller's thread from
 * the request's @RequestInfo builder (params first, then the signature) and swaps in the
 * configured server. It then runs the call off the main thread and converts the body to an
 * ApiResponse. get() runs a resumable, cancellable download and posts its progress, success, error
 * and cancel back to the main thread. Each outcome ends with onFinished after one of onSuccess,
 * onError or onCancelled. A success whose onSuccess throws also gets onError.
 */
package com.bradalin.pack;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * POSTs a request class as a form and hands the parsed ApiResponse back on the main thread; get()
 * downloads a file. The server set in wd_sdk.ini takes the place of the scheme and host of every
 * request URL.
 */
public class HttpClient {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static HttpClient instance;

    /**
     * 15 s to connect and 30 s to read, shared by API calls and downloads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor executor = new TaskExecutor(4, true);

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void send(BaseRequest request, final HttpCallbacks.RequestCallback<ApiResponse> callback) {
        final Request httpRequest;
        try {
            RequestInfo info = request.getClass().getAnnotation(RequestInfo.class);
            // The builder class named in the annotation is created fresh for each call by
            // reflection. A request class without @RequestInfo leaves info null, and the resulting
            // exception goes to onError like any other setup failure.
            BaseInterceptor builder = info.builder().newInstance();
            // addSignature runs after addRequestParams, so it sees the params that were just
            // added.
            builder.addRequestParams(request);
            builder.addSignature(request, new String[0]);
            FormBody.Builder form = new FormBody.Builder();
            for (Param param : request.getBodyParams()) {
                // Params with null values are left out of the form; all others are sent as their
                // toString().
                if (param.value != null) {
                    form.add(param.name, param.value.toString());
                }
            }
            // Built on the calling thread, so setup errors are reported without using the
            // executor.
            httpRequest = new Request.Builder().url(toServer(builder.getRequestUrl(request, info))).post(form.build()).build();
        } catch (Throwable e) {
            // Setup errors still arrive on the main thread through deliverError, with isOnCallback
            // false.
            deliverError(callback, e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(httpRequest).execute()) {
                    // A missing body is read as an empty string.
                    String body = response.body() == null ? "" : response.body().string();
                    JsonResponseConverter converter = new JsonResponseConverter();
                    // prepare receives the URL and status even for non-2xx responses. Those
                    // responses then fail with an IOException naming the code, such as HTTP 500,
                    // before convert runs.
                    converter.prepare(new ConverterConfig(httpRequest.url().toString(), response.code()));
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // convert's result is cast to ApiResponse. A parse failure lands in the same
                    // catch and goes to onError.
                    deliverSuccess(callback, (ApiResponse) converter.convert(ApiResponse.class, ApiResponse.class, body));
                } catch (Throwable e) {
                    deliverError(callback, e);
                }
            }
        });
    }

    /**
     * Downloads request's URL to its save path. The callback may also be a ProgressCallback.
     */
    public HttpCallbacks.Cancelable get(final BaseRequest request, final HttpCallbacks.RequestCallback<File> callback) {
        // A callback that also implements ProgressCallback gets waiting, start and progress
        // events; other callbacks get only the RequestCallback ones.
        final HttpCallbacks.ProgressCallback<File> progress = callback instanceof HttpCallbacks.ProgressCallback
                ? (HttpCallbacks.ProgressCallback<File>) callback : null;
        final DownloadTask task = new DownloadTask(request, callback, progress);
        if (progress != null) {
            // onWaiting runs directly on the caller's thread before the task is queued, unlike the
            // other progress events, which are posted to the main thread.
            progress.onWaiting();
        }
        (request.getExecutor() != null ? request.getExecutor() : executor).execute(task);
        // The task doubles as the cancel handle; cancel may come before the task starts, while it
        // runs, or after it ends.
        return task;
    }

    /**
     * Keeps the request URL's path and query and takes the scheme, host and port from the server.
     * For example, a server with scheme http and port 8080 sends an https request URL to http on
     * port 8080 with the same path.
     */
    private String toServer(String url) {
        String server = AppConfig.getInstance().getServer();
        HttpUrl target = HttpUrl.get(url);
        // An empty or unparsable server leaves the URL unchanged. HttpUrl.get throws on a bad
        // request URL, and send reports that as an error.
        HttpUrl base = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        if (base == null) {
            return target.toString();
        }
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    private <T> void deliverSuccess(final HttpCallbacks.RequestCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An exception thrown by onSuccess becomes onError with isOnCallback true, and
                // onFinished still runs afterwards.
                try {
                    callback.onSuccess(result);
                } catch (Throwable e) {
                    callback.onError(e, true);
                }
                callback.onFinished();
            }
        });
    }

    private <T> void deliverError(final HttpCallbacks.RequestCallback<T> callback, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e, false);
                callback.onFinished();
            }
        });
    }

    private class DownloadTask implements Runnable, HttpCallbacks.Cancelable {
        private final BaseRequest request;
        private final HttpCallbacks.RequestCallback<File> callback;
        private final HttpCallbacks.ProgressCallback<File> progress;
        /**
         * cancel writes these from any thread while the download loop reads them, hence volatile.
         */
        private volatile boolean cancelled;
        private volatile Call call;

        DownloadTask(BaseRequest request, HttpCallbacks.RequestCallback<File> callback, HttpCallbacks.ProgressCallback<File> progress) {
            this.request = request;
            this.callback = callback;
            this.progress = progress;
        }

        @Override
        public void cancel() {
            cancelled = true;
            // Without cancelFast the connection stays open and the loop stops at its next buffer.
            // With cancelFast the blocking read fails, and the catch sees cancelled.
            if (request.isCancelFast() && call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            // A task cancelled before the executor ran it reports the cancel without any network
            // access.
            if (cancelled) {
                deliverCancel();
                return;
            }
            if (progress != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.onStart();
                    }
                });
            }
            File file = new File(request.getSaveFilePath());
            // Resumes only when autoResume is set and a partial file exists. For example, 4096
            // bytes on disk sends Range: bytes=4096-.
            long start = request.isAutoResume() && file.exists() ? file.length() : 0;
            Request.Builder builder = new Request.Builder().url(request.getUrl());
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            call = client.newCall(builder.build());
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Appends only if the server answered 206. A 200 to a range request starts again
                // from byte 0 and overwrites the file.
                boolean append = start > 0 && response.code() == 206;
                long current = append ? start : 0;
                long length = response.body().contentLength();
                // The total is -1 when there is no Content-Length. Otherwise it includes the bytes
                // already on disk, so 4096 plus 10000 gives 14096.
                final long total = length < 0 ? -1 : current + length;
                long lastReport = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            deliverCancel();
                            return;
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        // Progress is posted at most every 300 ms. lastReport starts at 0, so the
                        // first chunk always reports.
                        if (progress != null && now - lastReport >= 300) {
                            lastReport = now;
                            // Copied into a final local because the posted Runnable runs later,
                            // while current keeps growing.
                            final long done = current;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.onProgress(total, done, true);
                                }
                            });
                        }
                    }
                }
                // Both streams are closed before the rename, so the file is complete when it is
                // renamed.
                deliverSuccess(callback, request.isAutoRename() ? rename(file, response.header("Content-Disposition")) : file);
            } catch (Throwable e) {
                // Errors after a cancel, such as the read failing after call.cancel(), are
                // reported as a cancel rather than an error.
                if (cancelled) {
                    deliverCancel();
                } else {
                    deliverError(callback, e);
                }
            }
        }

        private File rename(File file, String disposition) {
            // Takes everything after filename= with quotes removed, so attachment;
            // filename="a.apk" gives a.apk. If the name is empty or the rename fails, the original
            // file is returned.
            int at = disposition == null ? -1 : disposition.indexOf("filename=");
            if (at < 0) {
                return file;
            }
            String name = disposition.substring(at + 9).replace("\"", "").trim();
            File renamed = new File(file.getParentFile(), name);
            return !TextUtils.isEmpty(name) && file.renameTo(renamed) ? renamed : file;
        }

        /**
         * A cancel also ends with onFinished, just like success and error.
         */
        private void deliverCancel() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancelled(new HttpCallbacks.CancelInfo("download cancelled"));
                    callback.onFinished();
                }
            });
        }
    }
}
