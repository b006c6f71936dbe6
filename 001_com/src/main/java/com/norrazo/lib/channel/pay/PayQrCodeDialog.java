/*
 * Shows a QR code for a payment order and polls the server until the order answers or about 30
 * seconds pass. showPayQRcode builds the dialog, sets the order number, QR content and pay type,
 * then shows it. The show listener registered in initView reads those fields, so the setters must
 * run before show. On show, the listener labels the header by pay type, draws the QR bitmap and
 * starts the polling timer. The first query response closes the dialog and calls ok, while a
 * failed final query calls cancel. Every dismiss disposes the timer.
 */
package com.norrazo.lib.channel.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrazo.lib.hezi.LayoutUtils;
import com.norrazo.lib.hezi.windows.BaseDialog;
import com.norrazo.lib.listener.Wan91DialogListener;
import com.norrazo.lib.net.JsonCallback;
import com.norrazo.lib.utils.QRCodeUtil;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

public class PayQrCodeDialog extends BaseDialog {
    private String payUrl; // 二维码
    private String order_sn;
    private Wan91DialogListener callBack;
    private ImageView ivQrCode;
    /**
     * 1 sets the label to Alipay scan payment and 2 to WeChat scan payment; any other value leaves
     * the layout's label as it is.
     */
    private int payType; // 支付方式

    public PayQrCodeDialog(Context context, Wan91DialogListener callBack) {
        super(context);
        this.callBack = callBack;
    }
    public void setOrderSn(String order_sn){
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
        return LayoutUtils.getLayout(mContext, "sdk_007_live_host_pay_qrcode");
    }

    @Override
    public void initView(View view) {
        view.findViewById(LayoutUtils.getIdByName(mContext, "id", "norrazo_back_title"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        TextView norrazo_btn_tv_back = view.findViewById(LayoutUtils.getIdByName(mContext, "id", "norrazo_btn_tv_back"));
        ivQrCode = view.findViewById(LayoutUtils.getIdByName(mContext, "id", "norrazo_iv_pay_QrCode"));


        // The labelling and polling wait until show, so values set after construction are used,
        // and polling restarts each time the dialog is shown.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (payType == 1){
                    norrazo_btn_tv_back.setText( "支付宝扫码支付" );
                }else if (payType == 2){
                    norrazo_btn_tv_back.setText( "微信扫码支付" );
                }
                showQRImage();
                startInterval();
            }
        });
    }

    public void showQRImage(){
        try {
            // A failure here, such as a null payUrl, is only logged; the image is left unchanged
            // and polling still starts.
            Bitmap bitmap = QRCodeUtil.generateQrCodeBitmap(mContext,payUrl,null);
            ivQrCode.setVisibility(View.VISIBLE);
            ivQrCode.setImageBitmap(bitmap);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    // 检查用户支付结果

    private Disposable subscribe;
    void startInterval(){
        // Emits 0..19, the first after 1.5 s and then every 1.5 s; the map shifts these to 1..20,
        // so count 20 is the last query at about 30 s. Each tick sends a new query without waiting
        // for the previous one.
        subscribe = Observable.intervalRange(0,20,1500,1500, TimeUnit.MILLISECONDS)
        .map(new Function<Long, Long>() {
            @Override
            public Long apply(Long aLong) throws Throwable {
                return aLong + 1;
            }
        })
        .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long count) throws Throwable {
                PayPresenter.queryOrder(order_sn, new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        // Errors from queries 1 to 19 are ignored. Only a failure on query 20
                        // reports a timeout, unless an earlier answer closed the dialog.
                        if (count == 20 && isShowing()) {
                            dismiss();
                            callBack.cancel("时间超时");
                        }
                    }
                    @Override
                    public void onResponse(String content) {
                        // Any response counts as paid; its content is not inspected. Queries
                        // still pending when the dialog closed report nothing.
                        if (!isShowing()) {
                            return;
                        }
                        dismiss();
                        if (callBack!=null) {
                            callBack.ok();
                        }
                    }
                });
            }
        });
    }
    /**
     * Disposing stops future ticks only; queries already sent still return and are filtered by the
     * isShowing checks.
     */
    void stopInterval(){
        if(subscribe!=null){
            subscribe.dispose();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping the timer here means closing by the back title, by success or by timeout all
        // end polling.
        stopInterval();
    }
    /**
     * Entry point: the channel order id is queried as order_sn, and qrcode is the text encoded
     * into the image.
     */
    public static void  showPayQRcode(Activity activity, String channelOrderId, String qrcode, int payType, Wan91DialogListener callBack){
        PayQrCodeDialog dialog = new PayQrCodeDialog(activity, callBack);
        dialog.setOrderSn(channelOrderId);
        dialog.setPayUrl(qrcode);
        dialog.setPayType(payType);
        dialog.show();
    }
}
