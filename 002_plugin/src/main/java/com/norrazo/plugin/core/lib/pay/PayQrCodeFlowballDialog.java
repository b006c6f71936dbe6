/*
 * Shows a QR code for a payment link and polls the server about the order until a reply arrives or
 * the polls run out. The caller sets the order number, link and pay type before show(), as
 * showPayQRcode does, because the show listener set in initView reads them to pick the title, draw
 * the QR bitmap and start polling. Polling sends twenty queries half a second apart. The first
 * successful reply closes the dialog and calls ok(), while an error on the last poll closes it and
 * calls cancel(). Every close goes through dismiss(), which disposes the polling subscription so
 * no further queries go out.
 */
package com.norrazo.plugin.core.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.listener.Wan91DialogListener;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.QRCodeUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * 二维码支付
 */
public class PayQrCodeFlowballDialog extends BaseDialog {
    /**
     * Gets ok() when a poll returns a reply and cancel() with a message when the final poll fails
     * while the dialog is still open.
     */
    private Wan91DialogListener callBack;
    private ImageView ivQrCode;
    private String order_sn;
    private String payUrl;
    private int payType;

    /**
     * Polling handle; it stays null until the dialog is first shown, which is why stopInterval
     * checks it.
     */
    private Disposable subscribe;

    public PayQrCodeFlowballDialog(Context context, Wan91DialogListener callBack) {
        super(context);
        this.callBack = callBack;
    }

    public void setOrderSn(String order_sn) {
        this.order_sn = order_sn;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_qrcode_pay_flowball;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.sdk007_back_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView sdk007_btn_tv_back = view.findViewById(R.id.sdk007_btn_tv_back);
        ivQrCode = view.findViewById(R.id.sdk007_iv_pay_QrCode);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Types 6 and 10 get the Alipay title and 7 and 11 the WeChat one; any other type
                // leaves the layout's own text.
                if (payType == 6 || payType == 10) {
                    sdk007_btn_tv_back.setText("支付宝扫码支付");
                } else if (payType == 7 || payType == 11) {
                    sdk007_btn_tv_back.setText("微信扫码支付");
                }
                showQRImage();
                startInterval();
            }
        });
    }

    public void showQRImage() {
        try {
            // payUrl is the QR content. If generation throws, the error is only printed and the
            // image view keeps the visibility the layout gives it.
            Bitmap bitmap = QRCodeUtil.generateQrCodeBitmap(mContext, payUrl, null);
            ivQrCode.setVisibility(View.VISIBLE);
            ivQrCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 轮训查询订单
    void startInterval() {
        // Emits 0 to 19: the first value after 500 ms, then one every 500 ms, so the twentieth
        // poll goes out at 500 + 19 × 500 = 10,000 ms.
        subscribe = Observable.intervalRange(0, 20, 500, 500, TimeUnit.MILLISECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Throwable {
                        // Shifts the ticks to 1..20, so that onError can recognise the last poll
                        // by comparing with 20.
                        return aLong + 1;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long count) throws Throwable {
                        Log91.d("count: " + count);
                        // One order query per tick; the tick's count is captured for the timeout
                        // check in onError.
                        NetApi.queryOrder2(order_sn, new JsonCallback<String>() {
                            @Override
                            public void onError(Exception e) {
                                Log91.d("e: " + e.getMessage());
                                // Errors on polls 1..19 are only logged. Only a failing 20th poll
                                // ends the dialog with a timeout, unless it is closed already.
                                if (count.longValue() == 20 && isShowing()) {
                                    dismiss();
                                    callBack.cancel("时间超时");
                                }
                            }

                            @Override
                            public void onResponse(String queryOrder) {
                                // Any response body counts as paid. dismiss() also stops the
                                // remaining polls; those already sent report nothing.
                                if (!isShowing()) {
                                    return;
                                }
                                dismiss();
                                if (callBack != null) {
                                    callBack.ok();
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Does nothing if polling never started.
     */
    void stopInterval() {
        if (subscribe != null) {
            subscribe.dispose();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Every way of closing ends here (the title view, callbacks, the framework), so each one
        // stops the polling.
        super.dismiss();
        stopInterval();
    }

    /**
     * The setters must run before show(), because the show listener reads the pay type, link and
     * order number.
     */
    public static void showPayQRcode(Activity activity,
                                     String order_sn, String payUrl, int payType, Wan91DialogListener payCallBack) {
        PayQrCodeFlowballDialog pay91QrCodeDialog = new PayQrCodeFlowballDialog(activity, payCallBack);
        pay91QrCodeDialog.setOrderSn(order_sn);
        pay91QrCodeDialog.setPayUrl(payUrl);
        pay91QrCodeDialog.setPayType(payType);
        pay91QrCodeDialog.show();
    }
}
