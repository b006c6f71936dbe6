/*
 * Applies the shared web settings once in the constructor, so each instance is configured before
 * any page loads. UTF-8 decodes pages that declare no charset.
 */
package com.bradalin.pack;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 内网页的 WebView：默认开启 JS 和 DOM 存储，链接在本页内打开（不跳到系统浏览器）
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // 没有 WebViewClient 时点链接会交给系统浏览器
        setWebViewClient(new WebViewClient());
    }
}
