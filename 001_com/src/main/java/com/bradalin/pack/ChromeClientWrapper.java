/*
 * Each override runs the WebChromeClient default first and then passes the same arguments to the
 * callback, so behaviour is the default plus a notification.
 */
package com.bradalin.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页的进度、标题、图标和 window.close() 转给 ChromeClientCallback；
 * 子类可再重写 onCreateWindow 等方法
 */
public class ChromeClientWrapper extends WebChromeClient {
    /**
     * Kept for subclasses; no method here reads it.
     */
    protected Context context;
    /**
     * Must be non-null, since each override calls it without a check and a null callback fails on
     * the first page event.
     */
    private ChromeClientCallback callback;

    public ChromeClientWrapper(Context context, ChromeClientCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callback.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        callback.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        callback.onReceivedIcon(view, icon);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        callback.onCloseWindow(window);
    }

    public interface ChromeClientCallback {
        void onProgressChanged(WebView view, int newProgress);

        void onReceivedTitle(WebView view, String title);

        void onReceivedIcon(WebView view, Bitmap icon);

        void onCloseWindow(WebView window);
    }
}
