/*
 * Adapts WebViewClient to the smaller WebViewClientCallback. Page start and finish are passed
 * straight on after the base class runs, and errors are passed on only for the main frame, with
 * code and description as strings. No link is ever loaded by the WebView itself.
 */
package com.bradalin.pack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面加载的各个时机转给 WebViewClientCallback。
 * http/https 链接交给 onLoadUrl 决定怎么打开，其他协议（tel:、mailto: 等）交给系统处理。
 */
public class WebViewClientWrapper extends WebViewClient {
    private Context context;
    private WebViewClientCallback callback;

    public WebViewClientWrapper(Context context, WebViewClientCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // 只报主页面的错误，图片等子资源失败不算
        if (request.isForMainFrame()) {
            callback.onReceivedError(view, String.valueOf(error.getErrorCode()), String.valueOf(error.getDescription()));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Both branches return true, so the WebView never follows a link on its own; for web links
        // the callback has to load the URL, as WebViewHolder does.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            callback.onLoadUrl(view, url);
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because context may be a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // When no app handles the scheme, startActivity throws; the error is logged and the
            // link is dropped.
            e.printStackTrace();
        }
        return true;
    }

    public interface WebViewClientCallback {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, String errorCode, String description);

        void onLoadUrl(WebView view, String url);
    }
}
