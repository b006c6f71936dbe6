/*
 * Shows a payment page in a full-window WebView and waits for the payment result. The page is
 * loaded when the dialog appears. Links with the alipays, alipay and weixin schemes are opened as
 * external intents instead of being loaded in the page. When the host activity resumes, or when an
 * ActivityLife event arrives over EventBus, the dialog polls the order status every 500 ms. The
 * first successful query dismisses it with onSuccess, and the 20th tick dismisses it with
 * onFailure(-1). show registers the EventBus subscriber and initView registers the lifecycle
 * callbacks; dismiss removes both and stops the spinner and the polling. The setters must run
 * before show, because onShow reads payUrl.
 */
package com.norrazo.plugin.core.lib.pay;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.lib.constant.ApiConstant;
import com.norrazo.plugin.core.lib.utils.AppUtil;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.event.bean.ActivityLife;
import com.norrazo.plugin.windows.BaseDialog;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Pay007WebViewDialog extends BaseDialog {
    /**
     * Kept in a field so dismiss can unregister the same callback object that initView registered.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    private WebView mWebView;
    private ImageView loading;
    private TextView sdk007_tv_loading_tips;
    private ObjectAnimator mRotateAnim;
    /**
     * Order number sent in each status query.
     */
    private String orderID;
    private String payUrl;
    private WxPayResultListener listener;
    /**
     * Selects queryOrder2 when true and queryOrder when false.
     */
    private boolean isFromFlowball;
    /**
     * Handle of the current polling run; each startInterval disposes the previous one before
     * replacing it.
     */
    private Disposable subscribe;

    public void setFromFlowball(boolean fromFlowball) {
        isFromFlowball = fromFlowball;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setListener(WxPayResultListener listener) {
        this.listener = listener;
    }

    public Pay007WebViewDialog(Context context) {
        super(context);
        // The page fills the window; a dialog sized by its layout alone leaves it no room.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_webview;
    }

    @Override
    public void initView(View view) {
        // Only the resume callback acts, and only for the dialog's own context. Coming back from
        // an external pay app therefore starts polling, while resumes of other activities are
        // ignored.
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // 返回到支付页面后开始轮询支付结果
                if (mContext != null && mContext == activity) {
                    startInterval();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        // The Application is obtained by reflection on the framework's
        // ActivityThread.currentApplication. If this fails, the exception is only printed, and
        // resume polling then depends on ActivityLife events alone.
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            Application currentApplication = (Application) method.invoke(null, (Object[]) null);
            currentApplication.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loading = view.findViewById(R.id.sdk007_loading_anim);
        sdk007_tv_loading_tips = view.findViewById(R.id.sdk007_tv_loading_tips);
        Drawable drawable = view.getResources().getDrawable(R.drawable.sdk007_anim_loading_white);
        loading.setImageDrawable(drawable);
        // A linear spin from 0 to 360 degrees every 750 ms that repeats without end. onShow starts
        // it and dismiss cancels it.
        mRotateAnim = ObjectAnimator.ofFloat(loading, "rotation", 0f, 360f);
        mRotateAnim.setDuration(750);
        mRotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mRotateAnim.setRepeatMode(ObjectAnimator.RESTART);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mWebView = view.findViewById(R.id.sdk007_pay_wv);
        mWebView.setKeepScreenOn(true);
        // The URL is loaded only when the dialog appears. If payUrl is empty, the spinner runs
        // over an empty WebView until polling ends the dialog.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                startRotateAnim();
                if (!TextUtils.isEmpty(payUrl)) {
                    Map<String, String> map = new HashMap<>();
                    // The Referer header from ApiConstant is sent with the initial page load.
                    map.put("Referer", ApiConstant.Referer);
                    mWebView.loadUrl(payUrl, map);
                }
            }
        });
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // Pages are always fetched from the network rather than from cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes a JsInterface instance to page scripts under the name "payUtils".
        mWebView.addJavascriptInterface(new JsInterface(), "payUtils");
        mWebView.setWebChromeClient(new WebChromeClient());

        WebViewClient viewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log91.e("aaaaaa == " + url);
                if (url.startsWith("alipays://") || url.startsWith("alipay://")) {
                    //支付宝支付
                    if (AppUtil.isAliPayInstalled(mContext)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            mContext.startActivity(intent);
                            view.stopLoading();
                            view.loadUrl("about:blank");
                        } catch (Exception e) {
                            ToastUtil.makeText(mContext, "未安装支付宝");
                            view.stopLoading();
                            view.loadUrl("about:blank");
                        }
                    } else {
                        ToastUtil.makeText(mContext, "未安装支付宝");
                        view.stopLoading();
                        view.loadUrl("about:blank");
                    }
                    // 拦截URL，不执行WebView默认操作
                    return true;
                }
                // 微信Scheme开头的链接
                if (url.startsWith("weixin://")) {
                    // This branch catches only ActivityNotFoundException; other exceptions from
                    // startActivity are not caught here.
                    if (AppUtil.isWxInstalled(mContext)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mContext.startActivity(intent);
                            view.stopLoading();
                            view.loadUrl("about:blank");
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.makeText(mContext, "未安装微信");
                            view.stopLoading();
                            view.loadUrl("about:blank");
                        }
                    } else {
                        ToastUtil.makeText(mContext, "未安装微信");
                        view.stopLoading();
                        view.loadUrl("about:blank");
                    }
                    // 拦截URL，不执行WebView默认操作
                    return true;
                }
                // Ordinary http and https links fall through to the default WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        mWebView.setWebViewClient(viewClient);
    }

    /**
     * Changes the tip to the querying text. Disposing any earlier run first means that repeated
     * resumes or events restart the countdown instead of adding parallel polls.
     */
    void startInterval() {
        sdk007_tv_loading_tips.setText("正在查询中...");
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        // intervalRange emits 0 to 19, the first after 500 ms and then every 500 ms; the map turns
        // these into 1 to 20. Ticks 1 to 19 each query the status, and tick 20, about 10 seconds
        // after the start, reports failure.
        subscribe = Observable.intervalRange(0, 20, 500, 500, TimeUnit.MILLISECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Throwable {
                        return aLong + 1;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        Log91.d("count: " + aLong);
                        // The tick arrives on an RxJava background thread, so dismissal and the
                        // listener call are posted to the UI thread. This requires mContext to be
                        // an Activity.
                        if (aLong == 20) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onFailure(-1, "支付失败");
                                    }
                                }
                            });
                        } else {
                            checkPayStatus();
                        }
                    }
                });
    }

    /**
     * 主动查一个支付状态。
     */
    void checkPayStatus() {
        // Any onResponse counts as paid; the data is not inspected. An error leaves the dialog
        // open, so the next tick queries again.
        if (isFromFlowball) {
            NetApi.queryOrder2(orderID, new JsonCallback<String>() {
                @Override
                public void onResponse(String data) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onError(final Exception e) {
                }
            });
        } else {
            NetApi.queryOrder(orderID, new JsonCallback<String>() {
                @Override
                public void onResponse(String data) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onError(final Exception e) {
                }
            });
        }
    }

    /**
     * Stops the ticks of the current run so that no later status query or failure report fires.
     */
    void stopInterval() {
        if (subscribe != null) {
            subscribe.dispose();
        }
    }

    /**
     * The isRegistered guard prevents a second register call when show runs again.
     */
    @Override
    public void show() {
        super.show();
        // 显示期间接收 ActivityLife（游戏 onResume 时重新查询）
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void startRotateAnim() {
        mRotateAnim.start();
    }

    private void stopRotateAnim() {
        if (mRotateAnim.isRunning()) {
            mRotateAnim.cancel();
            loading.setRotation(0f);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // dismiss can be triggered by polling success, polling failure or the caller. In each case
        // the EventBus subscription and the lifecycle callbacks are removed together.
        EventBus.getDefault().unregister(this);
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            Application currentApplication = (Application) method.invoke(null, (Object[]) null);
            currentApplication.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once the spinner and polling stop, a dismissed dialog makes no further queries.
        stopRotateAnim();
        stopInterval();
    }

    /**
     * The dialog is built on SDK007's current activity, not on the context parameter. The tip
     * shows the paying text until polling replaces it with the querying text.
     */
    public static void showDialog(Activity context, String orderSn, String payUrl, boolean isFromFlowball, WxPayResultListener listener) {

        Pay007WebViewDialog dialog = new Pay007WebViewDialog(SDK007.getInstance().getActivity());
        dialog.sdk007_tv_loading_tips.setText("正在支付中...");
        dialog.setOrderID(orderSn);
        dialog.setPayUrl(payUrl);
        dialog.setListener(listener);
        dialog.setFromFlowball(isFromFlowball);
        dialog.show();
    }

    /**
     * Any ActivityLife event restarts polling on the main thread, whatever the event contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivityLife event) {
        startInterval();
    }

    class JsInterface {
        @JavascriptInterface
        public void getPayResult(String data) {
        }
    }

    /**
     * onSuccess is called after a status query returns a response; onFailure is called with status
     * -1 when polling runs out.
     */
    public interface WxPayResultListener {
        public void onSuccess();

        public void onFailure(int status, String message);
    }
}
