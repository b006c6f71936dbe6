/*
 * Methods marked @JavascriptInterface can be called from page script. The two payment calls parse
 * their JSON argument into event beans with one shared Gson, and the other three post empty marker
 * events. Every event goes through post onto the EventBus default bus.
 */
package com.norrazo.plugin.windows;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.libs.event.bean.ClosePop;
import com.norrazo.plugin.libs.event.bean.H5PayEvent;
import com.norrazo.plugin.libs.event.bean.PayVipEvent;
import com.norrazo.plugin.libs.event.bean.PopChangeChild;
import com.norrazo.plugin.libs.event.bean.TokenInvalid;

import org.greenrobot.eventbus.EventBus;

/**
 * 悬浮球页面的 JS 接口（window.androidUtils），把页面的请求转成 EventBus 事件
 */
public class H5GameJsInterface {
    private static final Gson gson = new Gson();
    /**
     * Must be set before page script calls anything, because post uses it to reach the view's
     * thread.
     */
    private H5GameWebView mWebView;

    public void setWebView(H5GameWebView webView) {
        mWebView = webView;
    }

    /**
     * 购币：{"type":1,"msg":{"pay_amount":"6","pay_type":1}}
     */
    @JavascriptInterface
    public void pay(String json) {
        Log91.d("js pay: " + json);
        // Gson ignores unknown keys and leaves missing ones at their defaults, so a payload
        // without "type" gives type 0; malformed JSON throws before anything is posted.
        post(gson.fromJson(json, H5PayEvent.class));
    }

    /**
     * 购卡：{"msg":{"product_id":"1"}}
     */
    @JavascriptInterface
    public void payVip(String json) {
        post(gson.fromJson(json, PayVipEvent.class));
    }

    @JavascriptInterface
    public void closePop() {
        post(new ClosePop());
    }

    @JavascriptInterface
    public void tokenInvalid() {
        post(new TokenInvalid());
    }

    @JavascriptInterface
    public void changeChild() {
        post(new PopChangeChild());
    }

    /**
     * JS 接口在 WebView 的后台线程调用，事件交回 WebView 所在的主线程再发出
     */
    private void post(final Object event) {
        // View.post queues the Runnable on the UI thread, so subscribers receive the events there,
        // in the order they were posted.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }
}
