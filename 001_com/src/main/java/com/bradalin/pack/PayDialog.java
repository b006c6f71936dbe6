/*
 * Shows a payment dialog for one order string. setupViews parses that string into order
 * parameters, fills in the goods, amount and discount rows, and asks the server for the pay
 * channels that fill the adapter. Tapping pay saves the order locally and sends a create request
 * for the selected channel. The reply either launches an external weixin link, loads an alipay
 * page in the embedded WebView, or opens a QR code dialog. The weixin and QR routes come back
 * through checkPayStatus, while the web route checks status for some Alipay codes and ends at once
 * on cancel or failure. Outcomes leave through the event bus as PayResult and named tracking
 * events.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.gamesdk.framework.xbus.annotation.BusReceiver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseDialog supplies context and containerLayout; createView builds the views and setupViews
 * wires them, in that order.
 */
public class PayDialog extends BaseDialog<PayDialog> {
    /**
     * Passed to startActivityForResult in openUrl and matched in onPayEvent, so only the result of
     * that launch starts a status check.
     */
    private static final int REQUEST_CODE = 1992;
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private RelativeLayout closeLayout;
    private TextView goodsNameView;
    private TextView moneyView;
    private TextView totalPriceView;
    private TextView discountPriceView;
    private TextView originalPriceView;
    private TextView discountView;

    private ListView paymentMethodList;
    private Button payButton;
    private LinearLayout wayLayout;

    private WebView webView;
    /**
     * Bound to the main looper, so delayed retries, the pay-flag reset and the posted web
     * callbacks run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Raw order string handed to parseQueryParams in setupViews; the resulting orderParams map
     * feeds every server request and the local order record.
     */
    private String orderInfo = null;
    private Map<String, String> orderParams = null;
    private PayMethodAdapter payMethodAdapter;
    /**
     * Raw JSON channel list from the last loadPayTypes reply; it is read only inside that
     * callback.
     */
    private JSONArray payTypes = null;
    /**
     * showQrDialog dismisses a still-showing dialog before replacing this reference, so one QR
     * dialog is kept at a time.
     */
    private QrCodePayDialog qrCodeDialog;
    private String goodsName;
    private String amount;
    private int retryCount = 0;
    private Activity activity;
    /**
     * False until checkPayStatus schedules its single retry; each pay tap sets it back to false,
     * so every new attempt gets one retry again.
     */
    private boolean polling = false;
    /**
     * Static, so every PayDialog instance shares it. It blocks repeated pay taps and is cleared 2
     * seconds after a tap and whenever setupViews runs.
     */
    private static boolean paying;
    private RelativeLayout discountLayout;

    public PayDialog(Activity activity, String orderInfo) {
        super(activity, false);
        this.activity = activity;
        this.orderInfo = orderInfo;
        // The matching unregister is in dismiss, so bus events reach this dialog until it is
        // dismissed.
        Bus.getDefault().register(this);
    }

    @Override
    public View createView() {
        // Layout and views are looked up by resource name through ResourceUtil, so the named
        // layout must contain every id listed below.
        View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("wd_pay_dialog", context),
                null
        );
        closeLayout = view.findViewById(ResourceUtil.getViewId("close_rl", context));
        goodsNameView = view.findViewById(ResourceUtil.getViewId("goods_name_tv", context));
        moneyView = view.findViewById(ResourceUtil.getViewId("money_tv", context));
        paymentMethodList = view.findViewById(ResourceUtil.getViewId("lv_payment_methods", context));
        payButton = view.findViewById(ResourceUtil.getViewId("pay_btn", context));
        wayLayout = view.findViewById(ResourceUtil.getViewId("way_ll", context));
        webView = view.findViewById(ResourceUtil.getViewId("zfb_wv", context));
        discountLayout = view.findViewById(ResourceUtil.getViewId("rl_discount", context));
        totalPriceView = view.findViewById(ResourceUtil.getViewId("tv_total_price", context));
        discountPriceView = view.findViewById(ResourceUtil.getViewId("tv_discount_price", context));
        originalPriceView = view.findViewById(ResourceUtil.getViewId("tv_original_price", context));
        discountView = view.findViewById(ResourceUtil.getViewId("tv_discount", context));

        // Posted each time the content view is built, before setupViews runs.
        Map<String, Object> data = new HashMap<>();
        data.put("hoolai_id", SdkConfig.getUserId());
        Bus.getDefault().post(NamedParams.of("show_pay_type_page", data));

        return view;
    }

    @Override
    public void setupViews() {
        // With back and outside touches disabled, the dialog closes only through the confirmed
        // close button or a pay outcome.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Clears the shared flag so a value left by an earlier dialog does not block this one.
        PayDialog.setPaying(false);

        wayLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // 解析订单信息
        orderParams = RequestUtil.parseQueryParams(orderInfo);
        // Goods name and discount label arrive URL-encoded and are decoded before display; amt and
        // the float amounts are shown as given.
        goodsName = URLDecoder.decode(orderParams.get("goods_name"));
        amount = orderParams.get("amt");

        String floatTotalAmt = orderParams.get("floatTotalAmt");
        String floatDiscountAmt = orderParams.get("floatDiscountAmt");

        String disStr = URLDecoder.decode(orderParams.get("strDiscountType"));
        String disType = orderParams.get("intDiscountType");
        // Any intDiscountType other than "0", a missing key included, shows the discount row.
        if ("0".equals(disType)) {
            discountLayout.setVisibility(View.GONE);
        } else {
            discountLayout.setVisibility(View.VISIBLE);
        }

        // 初始化支付方式列表
        payMethodAdapter = new PayMethodAdapter(context, new ArrayList<PayChannel>());
        paymentMethodList.setAdapter(payMethodAdapter);

        // 加载支付方式
        loadPayTypes();

        // 设置商品信息
        goodsNameView.setText(goodsName);
        moneyView.setText("" + amount);
        totalPriceView.setText("" + amount);

        discountView.setText("" + disStr);
        // Both price rows get the localized money symbol, and the discount row also a leading
        // minus, e.g. floatDiscountAmt "5.00" becomes "-" + symbol + "5.00".
        originalPriceView.setText(activity.getString(ResourceUtil.getStringId("wd_money_symbol", activity)) + floatTotalAmt);
        discountPriceView.setText("-" + activity.getString(ResourceUtil.getStringId("wd_money_symbol", activity)) + floatDiscountAmt);

        // 设置关闭按钮监听
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling needs a confirmation. On confirm, a cancel tracking event and a 105
                // error result are posted before closing; declining leaves the dialog open.
                ToastUtil.showDialog(activity, true, "亲爱的玩家，您确定取消支付吗？", new ConfirmCallbacks.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Map<String, Object> data = new HashMap<>();
                        data.put("hoolai_id", SdkConfig.getUserId());
                        Bus.getDefault().post(NamedParams.of("client_pay_cancel", data));
                        Bus.getDefault().post(PayResult.ofError(105, "user cancel pay."));
                        PayDialog.this.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // 设置支付按钮监听
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against double taps. A tap sets the flag and starts createOrder, and a
                // task 2 seconds later clears it, so a second tap inside that window only shows a
                // toast.
                if (!PayDialog.isPaying()) {
                    PayDialog.setPaying(true);
                    createOrder();
                    // Resets the retry marker so the status check that follows this attempt may
                    // retry once.
                    polling = false;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PayDialog.setPaying(false);
                        }
                    }, 2000L);
                } else {
                    ToastUtil.show(activity, "支付进行中，请稍后");
                }
            }
        });

        // 监听布局变化，更新二维码弹窗尺寸
        LinearLayout layout = containerLayout;
        if (layout != null) {
            layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Saves the container's last non-zero size into the static
                    // QrCodePayDialog.DialogSize fields for a QR dialog opened later; zero-size
                    // layout passes are ignored.
                    int width = right - left;
                    int height = bottom - top;
                    if (width > 0 && height > 0) {
                        QrCodePayDialog.DialogSize.width = width;
                        QrCodePayDialog.DialogSize.height = height;
                    }
                }
            });
        }
    }

    // 加载支付方式
    private void loadPayTypes() {
        // Sends the order parameters to fetch the pay channels. Each JSON entry becomes a
        // PayChannel from its id and channel fields, and optInt gives 0 for an absent field.
        PayWayListRequest request = new PayWayListRequest(orderParams);
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }

            @Override
            public void onSuccess(ApiResponse result) {
                try {
                    // result.data must be a JSON array string; a parse failure lands in the catch
                    // and shows a toast. An empty array returns early and leaves the adapter
                    // empty.
                    payTypes = new JSONArray(result.data);
                    if (payTypes == null || payTypes.length() == 0) {
                        return;
                    }
                    List<PayChannel> channels = new ArrayList<>();
                    for (int i = 0; i < payTypes.length(); i++) {
                        JSONObject payType = payTypes.getJSONObject(i);
                        int payTypeId = payType.optInt("id");
                        int channelType = payType.optInt("channel");
                        channels.add(new PayChannel(payTypeId, channelType));
                    }
                    payMethodAdapter.setChannels(channels);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, "获取支付方式失败，请重新支付哟。");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(activity, "获取支付方式失败，请重新支付哟。");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 创建订单
    private void createOrder() {
        try {
            // With no selected channel this returns quietly; the paying flag still stays set until
            // the 2 second reset.
            final PayChannel channel = payMethodAdapter.getSelectedChannel();
            if (channel == null) {
                return;
            }
            // The order is stored locally before the create request is sent; onPaySuccess later
            // deletes it by m_order_no.
            saveOrder();
            final int channelType = channel.getChannelType();
            PlayCreateRequest playCreateRequest = new PlayCreateRequest(orderParams, "" + channel.getId(),
                    "" + channelType);
            HttpClient.getInstance().send(playCreateRequest, new HttpCallbacks.RequestCallback<ApiResponse>() {
                @Override
                public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
                }
                @Override
                public void onSuccess(ApiResponse result) {
                    try {
                        JSONObject playCreateData = new JSONObject(result.data);
                        // QRcode wins over url when both are present, since it is read second.
                        // With neither, the text stays empty and only the channel-type check below
                        // can still act.
                        String responseText = "";
                        if (playCreateData.has("url")) {
                            responseText = playCreateData.optString("url");
                        }
                        if (playCreateData.has("QRcode")) {
                            responseText = playCreateData.optString("QRcode");
                        }
                        // Routing is by text: a link starting with weixin goes to an external app,
                        // and any text containing alipay loads in the WebView. Channel types 8 and
                        // 9 also open the QR dialog with the same text.
                        if (responseText.startsWith("weixin")) {
                            openUrl(responseText);
                        } else if (responseText.contains("alipay") && webView != null) {
                            loadWebPage(responseText);
                        }
                        if (channelType == 8 || channelType == 9) {
                            showQrDialog(channel, responseText);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "创建支付订单异常，请重新支付哟。");
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.show(context, "创建支付订单异常，请重新支付哟。");
                }
                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开微信支付页面
    private void openUrl(String url) {
        try {
            // Opens the link with ACTION_VIEW for a result. The outcome returns as an
            // ActivityResultEvent handled by onPayEvent. If no app can open the link,
            // startActivityForResult throws ActivityNotFoundException, which the catch turns into
            // a toast and a dismiss.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "检测到您手机没有安装微信或版本过低，请安装或更新后使用!");
            dismiss();
        }
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        // A null context or an empty name gives false; otherwise every installed package name is
        // compared for an exact match.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pName = packageInfos.get(i).packageName;
                if (pName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canHandleIntent(Context context, Intent intent) {
        // True when at least one activity resolves the intent; a null argument gives false.
        if (context == null || intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    private void loadWebPage(String url) {
        // Installs PayWebViewClient so page navigations go through the Alipay interceptor. It also
        // enables JavaScript and DOM storage, turns off file access, then shows the WebView and
        // loads the url.
        webView.setWebViewClient(new PayWebViewClient());
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setGeolocationEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private void showQrDialog(PayChannel channel, String url) {
        // A still-showing previous QR dialog is dismissed first. A null channel falls back to type
        // 8, and closing the new dialog starts checkPayStatus.
        if ((qrCodeDialog != null) && (qrCodeDialog.isShowing())) {
            qrCodeDialog.dismiss();
        }
        qrCodeDialog = null;
        qrCodeDialog = new QrCodePayDialog(activity, channel != null ? channel.getChannelType() : 8, url,
                new QrCodePayDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        checkPayStatus();
                    }
                });
        qrCodeDialog.setEnterAnimation(new FadeSlideUpAnimation());
        qrCodeDialog.setExitAnimation(new ExitAnimation());
        qrCodeDialog.setDimEnabled(true);
        qrCodeDialog.show();
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onPayEvent(ActivityResultEvent event) {
        int requestCode = event.getRequestCode();
        if (requestCode != REQUEST_CODE) {
            return;
        }
        checkPayStatus();
    }

    /**
     * Hands each navigation to the Alipay PayTask interceptor, which reports the payment outcome
     * through H5PayCallback.
     */
    public class PayWebViewClient extends WebViewClient {

        private PayWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, WebResourceRequest request) {
            // A new PayTask is created for every navigation.
            final PayTask alipay = new PayTask(activity);
            final String url = request.getUrl().toString();
            final boolean urlInterceptorWithUrl = alipay.payInterceptorWithUrl(url, true,
                    new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {

                            // Codes route as follows: 4000, 5000 and 6002 take the fail path, 6001
                            // the cancel path, and 6004, 9000 and any unlisted code schedule a
                            // server status check.
                            if ("8000".equals(result.getResultCode())) {
                                // 8000: 结果处理中，不做处理
                            } else if ("4000".equals(result.getResultCode())) {
                                onAlipayFail();
                            } else if ("5000".equals(result.getResultCode())) {
                                onAlipayFail();
                            } else if ("6001".equals(result.getResultCode())) {
                                onAlipayCancel();
                            } else if ("6002".equals(result.getResultCode())) {
                                onAlipayFail();
                            } else if ("6004".equals(result.getResultCode())) {
                                scheduleCheck();
                            } else if ("9000".equals(result.getResultCode())) {
                                scheduleCheck();
                            } else {
                                scheduleCheck();
                            }
                        }
                    });

            // When the interceptor does not take the url, it is reloaded in the same WebView from
            // the main handler and true is returned; otherwise the base class decides.
            if (!urlInterceptorWithUrl) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, request);
            }
        }
    }

    private void onAlipayCancel() {
        // Runs through the main handler, so the bus posts, toast and dismiss happen on the UI
        // thread whichever thread delivered the result. It posts a failure tracking event with a
        // cancel label and a 105 error result, then closes.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<>();
                data.put("hoolai_id", SdkConfig.getUserId());
                data.put("classfield", "user cancel alipay pay");
                Bus.getDefault().post(NamedParams.of("client_pay_failed", data));

                Bus.getDefault().post(PayResult.ofError(105, "user cancel alipay pay."));
                ToastUtil.show(activity, "您已取消支付宝支付，请重新发起支付流程。");
                dismiss();
            }
        });
    }

    private void onAlipayFail() {
        // Same path as onAlipayCancel, but with a fail label and a 104 error result.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                Map<String, Object> data = new HashMap<>();
                data.put("hoolai_id", SdkConfig.getUserId());
                data.put("classfield", "alipay pay fail");
                Bus.getDefault().post(NamedParams.of("client_pay_failed", data));

                Bus.getDefault().post(PayResult.ofError(104, "alipay pay fail."));
                ToastUtil.show(activity, "支付宝支付失败，请重新发起支付流程。");
                dismiss();
            }
        });
    }

    public static boolean isPaying() {
        return paying;
    }

    /**
     * Synchronized on the PayDialog class.
     */
    public static synchronized void setPaying(boolean paying) {
        PayDialog.paying = paying;
    }

    private void scheduleCheck() {
        // Moves the status query onto the main thread, since PayWebViewClient calls this from the
        // Alipay result callback.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                checkPayStatus();
            }
        });
    }

    private void checkPayStatus() {
        // Queries the order's state and reads the play field, where "1" counts as paid. Any other
        // value gets one retry after 1 second: a first "0" sets polling and retries, and a second
        // "0" only shows a toast and leaves the dialog open.
        OrderQueryV1Request orderQueryRequest = new OrderQueryV1Request(orderParams);
        HttpClient.getInstance().send(orderQueryRequest, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }
            @Override
            public void onSuccess(ApiResponse result) {
                try {
                    JSONObject data = new JSONObject(result.data);
                    // getString throws for a missing field, so a reply without play takes the
                    // unknown-state path, as does bad JSON or a request error.
                    String payData = data.getString("play");
                    if (!payData.equals("1")) {
                        if (!polling) { // 第1次没成功，轮询1次，
                            polling = true;
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkPayStatus();
                                }
                            }, 1000L);
                        } else {
                            ToastUtil.show(
                                    activity,
                                    "未支付成功，请重新支付哟。"
                            );
                        }
                        return;
                    }
                    onPaySuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onPayUnknown();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onPayUnknown();
            }
            @Override
            public void onFinished() {
            }
        });
    }

    private void onPaySuccess() {
        // Posts a success tracking event and a PayResult telling the caller to rely on server
        // state. It then removes the locally saved order and closes.
        Map<String, Object> data = new HashMap<>();
        data.put("hoolai_id", SdkConfig.getUserId());
        Bus.getDefault().post(NamedParams.of("client_pay_suceess", data));

        ToastUtil.show(activity, "支付成功，请返回游戏查看哟。");
        Bus.getDefault().post(PayResult.ofPayInfo("客户端支付成功，请以服务端状态为准"));
        OrderDao.getInstance(activity).deleteOrder(orderParams.get("m_order_no"));
        dismiss();
    }

    private void saveOrder() {
        try {
            // Builds an unpaid OrderInfo from the order map, decoding goods name and description.
            // Any exception, a failed insert included, is only logged, so order creation
            // continues.
            OrderInfo order = new OrderInfo();
            order.setOrderNo(orderParams.get("m_order_no"));
            order.setGoodsName(URLDecoder.decode(orderParams.get("goods_name")));
            order.setGoodsDesc(URLDecoder.decode(orderParams.get("goods_desc")));
            order.setGoodsId(orderParams.get("goods_id"));
            order.setPrice(orderParams.get("amt"));
            order.setStatus(false);
            OrderDao.getInstance(activity).insertOrder(order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPayUnknown() {
        // Reached when the status query fails or its reply cannot be read. It posts a failure
        // tracking event, a 108 error result and a toast, then closes.
        Map<String, Object> data = new HashMap<>();
        data.put("hoolai_id", SdkConfig.getUserId());
        data.put("classfield", "支付状态未知，请以服务端状态为准");
        Bus.getDefault().post(NamedParams.of("client_pay_failed", data));

        ToastUtil.show(activity, "支付状态未知，请返回游戏查看哟。");
        Bus.getDefault().post(PayResult.ofError(108, "支付状态未知，请以服务端状态为准。"));
        dismiss();
    }

    @Override
    public void dismiss() {
        // Removing all callbacks also cancels a pending retry and the pay flag reset. webView is
        // nulled, so a late order answer loads no page.
        super.dismiss();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        webView = null;
        // Pairs with the register call in the constructor.
        Bus.getDefault().unregister(this);
    }

}
