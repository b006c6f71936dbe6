/*
 * Wraps one BaseWebView in a FrameLayout and wires its two clients. The WebViewClientWrapper
 * callback reports page start, finish and main-frame errors to WebViewCallback and keeps every web
 * link in this view. The ChromeClientWrapper subclass reports window.close() to Callback and
 * starts the file picker. A pending picker request waits in filePathCallback until
 * onActivityResult, destroy or a newer request answers it, so the host Activity has to pass its
 * results on. After destroy, the listeners are null and loadUrl does nothing.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 网页容器：一个装着 BaseWebView 的 FrameLayout。
 * 页面的开始/完成/出错转给 WebViewCallback；页面关闭自己（window.close() 或 JS 对象的 close()）时回调 Callback；
 * 页面选择文件时打开系统选择器，结果经 onActivityResult 交回页面。
 * 系统 WebView 不可用时只有空容器，getWebView() 为 null。
 */
public class WebViewHolder {
    /**
     * Passed to startActivityForResult and matched in onActivityResult; it must not clash with
     * request codes the host Activity uses itself.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1993;

    private Context context;
    private FrameLayout container;
    private BaseWebView webView;
    private Callback callback;
    private WebViewCallback webViewCallback;
    /**
     * Holds at most one pending picker answer; each one taken is answered exactly once, with null
     * meaning nothing was chosen.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewHolder(Context context) {
        this.context = context;
        container = new FrameLayout(context);
        try {
            webView = new BaseWebView(context);
        } catch (Exception e) {
            // 系统 WebView 未安装或正在更新
            e.printStackTrace();
            // Every method that uses webView checks it for null, so a holder built here stays
            // usable but shows nothing.
            return;
        }
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClientWrapper(context, new WebViewClientWrapper.WebViewClientCallback() {
            @Override
            public void onPageStarted(WebView view, String url) {
                if (webViewCallback != null) {
                    webViewCallback.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webViewCallback != null) {
                    webViewCallback.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, String errorCode, String description) {
                if (webViewCallback != null) {
                    webViewCallback.onPageError();
                }
            }

            @Override
            public void onLoadUrl(WebView view, String url) {
                view.loadUrl(url);
            }
        }));
        webView.setWebChromeClient(new ChromeClientWrapper(context, new ChromeClientWrapper.ChromeClientCallback() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        }) {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // this.context is ChromeClientWrapper's field, not the holder's; returning false
                // tells the WebView that no picker was shown.
                if (!(this.context instanceof Activity)) {
                    return false;
                }
                // 上一次的选择还没返回时先结束它，否则页面不会再发起选择
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                // This callback is the WebView's parameter, which shadows the holder's Callback
                // field.
                filePathCallback = callback;
                try {
                    ((Activity) this.context).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
                } catch (Exception e) {
                    // For example when no app handles the picker intent; the field is cleared so
                    // that the returned false leaves the request with the WebView.
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    public ViewGroup getContainer() {
        return container;
    }

    public BaseWebView getWebView() {
        return webView;
    }

    public void setCallback(WebViewCallback callback) {
        this.webViewCallback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 除 window.close() 外，页面还可调用 JS 对象 tag 的 close() 关闭
     */
    public void setCallback(Callback callback, String tag) {
        this.callback = callback;
        if (webView != null && !TextUtils.isEmpty(tag)) {
            // The bridge becomes visible to pages from the next load on; calling again with
            // another tag adds a second name.
            webView.addJavascriptInterface(new CloseBridge(), tag);
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 把文件选择的结果交回页面；其他请求码不处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // parseResult gives null when the user backed out or no data came back, which the page
        // reads as no file chosen.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    public void destroy() {
        // Drops CloseBridge posts still queued, so onClose cannot fire after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (webView != null) {
            webView.stopLoading();
            // The view is taken out of its parent before destroy, as WebView requires.
            container.removeView(webView);
            webView.destroy();
            webView = null;
        }
        callback = null;
        webViewCallback = null;
    }

    public interface Callback {
        void onClose();
    }

    public interface WebViewCallback {
        void onPageFinished();

        void onPageStarted();

        void onPageError();
    }

    /**
     * JavascriptInterface 在后台线程调用，转到主线程再回调
     */
    private class CloseBridge {
        @JavascriptInterface
        public void close() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Read on the main thread when the post runs, so a callback cleared in between
                    // is respected.
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            });
        }
    }
}
