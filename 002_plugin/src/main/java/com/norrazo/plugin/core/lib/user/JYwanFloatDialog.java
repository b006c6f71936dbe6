/*
 * Hosts a full-screen web page for the floating menu and carries out the payments that page asks
 * for. Each show loads the page with a URL built from app config, login tokens, the user and the
 * current role. When the page reports that it has finished loading, the role is pushed into its
 * script through androidCallJs. Subscribers on the main thread react to EventBus events to start
 * currency payments and VIP card purchases, close the dialog, re-login or switch accounts. A
 * payment goes to the Alipay SDK on a worker thread, to a web view dialog or to the polling QR
 * dialog, depending on the installed apps and the order string. Every success path ends in
 * onPaySuccuss, which posts two H5PayDone events; the H5PayDone subscriber passes such events on
 * to the page.
 */
package com.norrazo.plugin.core.lib.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alipay.sdk.app.PayTask;
import com.norrazo.plugin.PluginConstants;
import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.data.AliPayResult;
import com.norrazo.plugin.core.data.CarOrderResult;
import com.norrazo.plugin.core.data.H5PayData;
import com.norrazo.plugin.core.data.H5PayResult;
import com.norrazo.plugin.core.data.JYAliPayResult;
import com.norrazo.plugin.core.data.PayVipData;
import com.norrazo.plugin.core.lib.bean.PlayerRole;
import com.norrazo.plugin.core.lib.bean.UserInfo;
import com.norrazo.plugin.core.lib.constant.ApiConstant;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.game.PlayerRoleManager;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.listener.Wan91DialogListener;
import com.norrazo.plugin.core.lib.login.JYWanUserInfo;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.core.lib.pay.JYWanPayPresenter;
import com.norrazo.plugin.core.lib.pay.Pay007WebViewDialog;
import com.norrazo.plugin.core.lib.pay.PayQrCodeFlowballDialog;
import com.norrazo.plugin.core.lib.utils.AppUtil;
import com.norrazo.plugin.core.lib.utils.GsonUtil;
import com.norrazo.plugin.core.lib.utils.JYGameConfig;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.libs.event.bean.ClosePop;
import com.norrazo.plugin.libs.event.bean.FloatUserInfo;
import com.norrazo.plugin.libs.event.bean.H5PayDone;
import com.norrazo.plugin.libs.event.bean.H5PayEvent;
import com.norrazo.plugin.libs.event.bean.PayVipEvent;
import com.norrazo.plugin.libs.event.bean.PopChangeChild;
import com.norrazo.plugin.libs.event.bean.TokenInvalid;
import com.norrazo.plugin.windows.BaseDialog;
import com.norrazo.plugin.windows.H5GameWebView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JYwanFloatDialog extends BaseDialog {

    /**
     * The what code that the Alipay worker thread puts on its Message; the handler treats any
     * other code as a failed payment.
     */
    private static final int SDK_PAY_FLAG = 10001;
    public static JYwanFloatDialog instance;

    /**
     * One instance per context: a call with another context (a new activity) builds a new
     * dialog, so none is shown on a finished activity's window.
     */
    public static JYwanFloatDialog getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            // The check repeats inside the lock, so a thread that waited does not replace a dialog
            // another thread has just built for the same context.
            synchronized (JYwanFloatDialog.class) {
                if (instance == null || instance.mContext != context) {
                    instance = new JYwanFloatDialog(context);
                }
            }
        }
        return instance;
    }

    private H5GameWebView mWebView;
    private ProgressBar loading;
    private View view_null;
    /**
     * Sent as isGoToDownload=1 or 0 in the page URL, which is built on each show, so it must be
     * set before show().
     */
    private boolean isGoToDownload;//是否跳转到下载页面

    public void setGoToDownload(boolean goToDownload) {
        isGoToDownload = goToDownload;
    }

    /**
     * The constructor, not the layout, makes the window fill the screen.
     */
    public JYwanFloatDialog(Context context) {
        super(context);
        // The page fills the window; a dialog sized by its layout alone leaves it no room.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_float;
    }

    @Override
    public void initView(View view) {
        loading = view.findViewById(R.id.sdk007_web_loading);
        view_null = view.findViewById(R.id.view_sdk007_function_null);
        // A tap here dismisses the dialog, which also unregisters it from EventBus if it was
        // registered.
        view_null.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                JYwanFloatDialog.this.dismiss();
            }
        });
        mWebView = view.findViewById(R.id.wb_sdk007_float);
        // Role info is sent only after the page has finished loading, so it is sent on every load
        // rather than once at creation.
        mWebView.setOnH5FinishListener(new H5GameWebView.OnH5FinishListener() {
            @Override
            public void onFinish() {
                loading.setVisibility(View.GONE);
                upLoadRoleInfo();
            }
        });


        // The disk cache is capped only when the X5 extension is present: 80 × 1024 × 1024 =
        // 83,886,080 bytes. Otherwise the web view's default stays.
        if (mWebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putInt("maxSize", 80 * 1024 * 1024);
            mWebView.getX5WebViewExtension().invokeMiscMethod("setDiskCacheSize", data);
        }
        mWebView.setKeepScreenOn(true);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Clears cache, history, form data and find matches on every show, so each opening
                // loads the page anew for the current login.
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.clearFormData();
                mWebView.clearMatches();
                UserInfo userInfo = JYWanUserInfo.getUserInfo(mContext);
                PlayerRole playerRole = PlayerRoleManager.getPlayerRole();
                // Stays empty while no role is reported, so roleId goes out as an empty parameter.
                String roleId = "";
                if (playerRole != null) {
                    roleId = playerRole.getRoleId();
                }
                // The nickname and roleId are URL-encoded, the other values go in as they are. The
                // "+ \"\"" forms turn null into the text "null". v is the current time, so every
                // show requests a different URL.
                String url = String.format(ApiConstant.FLOAT_URL
                                + "/#/index?appId=%s&agentId=%s&id=%s&nickname=%s&token=%s&small_token=%s&company_id=%s&notice_switch=%s&isInstallApp=%s&isGoToDownload=%s&sdk_version=%s&roleId=%s&v=%s",
                        JYGameConfig.appId + "",
                        JYGameConfig.agentId + "",
                        userInfo.getSmall_id(),
                        Uri.encode(userInfo.getNickname()),
                        JYLoginManager.getLoginToken() + "",
                        JYLoginManager.getSmallToken() + "",
                        SDK007Plugin.company_id,
                        GameSDKConstant.NoticeSwitch ? "1" : "0",
                        AppUtil.isInstallApp(mContext, "com.sydd.sy") ? "1" : "0",
                        isGoToDownload ? "1" : "0",
                        PluginConstants.SDK_VERSION_CODE + "",
                        Uri.encode(roleId),
                        System.currentTimeMillis() + ""
                );
                Log91.d("悬浮球：" + url);
                // Each show starts a new load; the finish listener then calls upLoadRoleInfo
                // again.
                mWebView.loadUrl(url);

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Checked first, so dismissing a dialog that is not registered leaves the bus untouched.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(H5PayEvent event) {
        // Only type 1 events start a payment; others are ignored.
        if (event.type == 1) {
            H5PayData msg = event.msg;
            // The reply's order_sn and url feed one pay method chosen by pay_type 1 to 4. A type
            // outside these, or an empty url, ends with no toast and no payment.
            JYWanPayPresenter.payCurrency(mContext, msg.getPay_amount(), msg.getPay_type(), new JsonCallback<H5PayResult>() {
                @Override
                public void onError(Exception e) {
                    ToastUtil.makeTextFlowBall(mContext, e.getMessage());
                }

                @Override
                public void onResponse(H5PayResult h5PayResult) {
                    // 支付宝原生支付
                    if (msg.getPay_type() == 1 && !TextUtils.isEmpty(h5PayResult.getUrl())) {
                        gamePayByAlipay(h5PayResult.getOrder_sn(), h5PayResult.getUrl());
                    }

                    // 支付宝扫码支付
                    if (msg.getPay_type() == 3 && !TextUtils.isEmpty(h5PayResult.getUrl())) {
                        gamePayByAlipayScan(h5PayResult.getOrder_sn(), h5PayResult.getUrl());
                    }

                    // 微信原生支付
                    if (msg.getPay_type() == 2 && !TextUtils.isEmpty(h5PayResult.getUrl())) {
                        gamePayByWX(h5PayResult.getOrder_sn(), h5PayResult.getUrl());
                    }
                    // 微信扫码支付
                    if (msg.getPay_type() == 4 && !TextUtils.isEmpty(h5PayResult.getUrl())) {
                        gamePayByWXScan(h5PayResult.getOrder_sn(), h5PayResult.getUrl());
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayVipEvent event) {
        PayVipData msg = event.msg;
        // An event without data is ignored.
        if (msg == null) {
            return;
        }
        // A card order is created first, and its order_sn is reused for the payment that the VIP
        // dialog starts.
        JYWanPayPresenter.cardOrder(msg.getProduct_id() + "", new JsonCallback<CarOrderResult>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.makeTextFlowBall(mContext, e.getMessage());
            }

            @Override
            public void onResponse(CarOrderResult carOrderResult) {
                if (carOrderResult != null) {
                    // One VIP dialog is kept and reused; each new order replaces its order data
                    // and pay callback before it is shown again.
                    if (sdk007VipDialog == null) {
                        sdk007VipDialog = new SDK007VipDialog(mContext);
                    }
                    sdk007VipDialog.setCarOrderResult(carOrderResult);
                    sdk007VipDialog.setVipPayBack(new SDK007VipDialog.VipPayBack() {
                        @Override
                        public void call(int payType) {
                            // Pays the card order with the type the VIP dialog passes back.
                            JYWanPayPresenter.cardPayment(mContext, payType,
                                    carOrderResult.getOrder_sn(), new JsonCallback<JYAliPayResult>() {
                                        @Override
                                        public void onError(Exception e) {
                                            ToastUtil.makeTextFlowBall(mContext, e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(JYAliPayResult result) {
                                            // Only 6 (Alipay) and 7 (WeChat), the pay_way sent to cardPayment, start a payment.
                                            // Other types, or an empty url, do nothing.
                                            if (payType == 6 && !TextUtils.isEmpty(result.getUrl())) {
                                                gamePayByAlipay(carOrderResult.getOrder_sn(), result.getUrl());
                                            } else if (payType == 7 && !TextUtils.isEmpty(result.getUrl())) {
                                                gamePayByWX(carOrderResult.getOrder_sn(), result.getUrl());
                                            }
                                        }
                                    });

                        }
                    });
                    sdk007VipDialog.show();
                }
            }
        });
    }

    /**
     * Kept so that onPaySuccuss can close the VIP dialog after a successful payment.
     */
    SDK007VipDialog sdk007VipDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(H5PayDone event) {
        // The whole event is serialized to JSON and handed to the page as one quoted string
        // argument, run through the web view's own queue.
        String payDone = GsonUtil.beanToJSONString(event);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Log91.d("回调给js:" + payDone);
                mWebView.loadUrl("javascript:androidCallJs('" + toJsStringLiteral(payDone) + "')");
            }
        });
    }

    public void upLoadRoleInfo() {
        PlayerRole playerRole = PlayerRoleManager.getPlayerRole();
        if (playerRole == null) {
            Log91.d("没有上报角色信息");
            return;
        }
        // Writes extra = "0" into the object getPlayerRole returned, before that object is
        // serialized.
        playerRole.setExtra("0");
        // The role is wrapped with the code 18 before it goes to the page.
        FloatUserInfo floatUserInfo = new FloatUserInfo(18, playerRole);
        String roleInfo = GsonUtil.beanToJSONString(floatUserInfo);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Log91.d("回调给js:" + roleInfo);
                mWebView.loadUrl("javascript:androidCallJs('" + toJsStringLiteral(roleInfo) + "')");
            }
        });
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        // The extra 16 characters leave room for a few escapes before the builder must grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClosePop event) {
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TokenInvalid event) {
        // Hands the expired-token case to the login flow, then closes the menu.
        LoginPresenter.TokenInvalid2Login();
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PopChangeChild event) {
        // Lets the login flow switch to the chosen account, then closes the menu.
        LoginPresenter.popChangeChild(event);
        dismiss();
    }

    /**
     * Receives the Alipay SDK result from the pay thread. It runs on the looper of the thread that
     * created this dialog, so the toasts and onPaySuccuss run there too.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log91.d(msg.obj.toString());

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccuss(1);
                    } else {
                        ToastUtil.makeTextFlowBall(mContext, "支付失败：" + payResult.getMemo());
                    }
                    break;
                }
                default:
                    ToastUtil.makeTextFlowBall(mContext, "支付失败");
                    break;
            }

        }
    };

    /**
     * Without the Alipay app, the order falls back to the QR dialog with type 6. With the app, a
     * string starting with alipay_sdk= is paid through PayTask, and any other string opens in the
     * web view dialog. mContext must be an Activity for the casts below.
     */
    public void gamePayByAlipay(final String orderSn, final String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            ToastUtil.makeTextFlowBall(mContext, "下单失败");
            return;
        }
        if (!AppUtil.isAliPayInstalled(mContext)) {
            PayQrCodeFlowballDialog.showPayQRcode((Activity) mContext, orderSn, orderInfo,
                    6, //支付类型：支付宝扫码
                    new Wan91DialogListener() {
                        @Override
                        public void ok() {
                            onPaySuccuss(6);
                        }

                        @Override
                        public void cancel(String error) {
                            ToastUtil.makeTextFlowBall(mContext, error);
                        }
                    });
            return;
        }


        // payV2 blocks until the user finishes in Alipay, so it runs on a new thread and reports
        // back through mHandler.
        if (orderInfo.startsWith("alipay_sdk=")) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // PayTask is built on SDK007Plugin.activity, not on this dialog's context.
                    PayTask alipay = new PayTask(SDK007Plugin.activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            Pay007WebViewDialog.showDialog((Activity) mContext, orderSn, orderInfo, true, new Pay007WebViewDialog.WxPayResultListener() {
                @Override
                public void onSuccess() {
                    onPaySuccuss(6);
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.makeTextFlowBall(mContext, msg);
                }
            });
        }
    }

    /**
     * Always uses the QR dialog with type 10, whether or not the Alipay app is installed. An empty
     * link only shows an order-failed toast.
     */
    public void gamePayByAlipayScan(final String orderSn, final String payUrl) {
        if (TextUtils.isEmpty(payUrl)) {
            ToastUtil.makeTextFlowBall(mContext, "下单失败");
            return;
        }
        PayQrCodeFlowballDialog.showPayQRcode((Activity) mContext, orderSn, payUrl,
                10, //支付类型：支付宝扫码
                new Wan91DialogListener() {
                    @Override
                    public void ok() {
                        onPaySuccuss(10);
                    }

                    @Override
                    public void cancel(String error) {
                        ToastUtil.makeTextFlowBall(mContext, error);
                    }
                });

    }

    /**
     * With WeChat installed, the link opens in the web view dialog; otherwise it becomes a QR code
     * with type 7. Both paths report success as 7.
     */
    public void gamePayByWX(final String orderSn, final String payUrl) {
        if (TextUtils.isEmpty(payUrl)) {
            ToastUtil.makeTextFlowBall(mContext, "下单失败");
            return;
        }
        if (AppUtil.isWxInstalled(mContext)) {
            Pay007WebViewDialog.showDialog((Activity) mContext, orderSn, payUrl, true, new Pay007WebViewDialog.WxPayResultListener() {
                @Override
                public void onSuccess() {
                    onPaySuccuss(7);
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.makeTextFlowBall(mContext, msg);
                }
            });
        } else {
            PayQrCodeFlowballDialog.showPayQRcode((Activity) mContext, orderSn, payUrl,
                    7, //支付类型：微信扫码
                    new Wan91DialogListener() {
                        @Override
                        public void ok() {
                            onPaySuccuss(7);
                        }

                        @Override
                        public void cancel(String error) {
                            ToastUtil.makeTextFlowBall(mContext, error);
                        }
                    });

        }
    }

    /**
     * Always uses the QR dialog with type 11, whatever apps are installed.
     */
    public void gamePayByWXScan(final String orderSn, final String payUrl) {
        if (TextUtils.isEmpty(payUrl)) {
            ToastUtil.makeTextFlowBall(mContext, "下单失败");
            return;
        }
        PayQrCodeFlowballDialog.showPayQRcode((Activity) mContext, orderSn, payUrl,
                11, //支付类型：微信扫码
                new Wan91DialogListener() {
                    @Override
                    public void ok() {
                        onPaySuccuss(11);
                    }

                    @Override
                    public void cancel(String error) {
                        ToastUtil.makeTextFlowBall(mContext, error);
                    }
                });

    }

    /**
     * Closes the VIP dialog if it is open, shows a toast, then posts two H5PayDone events with
     * codes 1 and 19. While this dialog is subscribed, each event also reaches the page through
     * androidCallJs.
     */
    void onPaySuccuss(int paytype) {
        if (sdk007VipDialog != null && sdk007VipDialog.isShowing()) {
            sdk007VipDialog.dismiss();
        }
        ToastUtil.makeTextFlowBall(mContext, "支付成功");
        EventBus.getDefault().post(new H5PayDone(1, 0, "支付成功"));
        EventBus.getDefault().post(new H5PayDone(19, 0, "支付成功"));
    }

}
