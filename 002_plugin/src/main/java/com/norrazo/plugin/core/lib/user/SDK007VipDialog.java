/*
 * Dialog that shows a card order's number and amount and lets the user pick how to pay it. Each
 * pay button hands a fixed pay-way number to the VipPayBack set by the caller, and the back button
 * only dismisses. A caller needs the view set up before it calls setCarOrderResult, and needs
 * setVipPayBack before either pay button is tapped.
 */
package com.norrazo.plugin.core.lib.user;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.data.CarOrderResult;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 购卡订单的支付方式选择：6 = 支付宝，7 = 微信（与 cardPayment 的 pay_way 相同）
 */
public class SDK007VipDialog extends BaseDialog {
    /**
     * Assigned in initView, so setCarOrderResult only works once the view has been set up.
     */
    private TextView tvOrder;
    private VipPayBack vipPayBack;

    public SDK007VipDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_vip;
    }

    @Override
    public void initView(View view) {
        tvOrder = view.findViewById(R.id.tv_sdk007_vip_order);
        view.findViewById(R.id.sdk007_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_sdk007_vip_alipay).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // vipPayBack is dereferenced without a check, so a tap before setVipPayBack
                // throws.
                vipPayBack.call(6);
            }
        });
        view.findViewById(R.id.btn_sdk007_vip_wx).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                vipPayBack.call(7);
            }
        });
    }

    /**
     * Shows the order number on one line and the amount, prefixed with the yuan sign, on the next,
     * both taken from the result of NetApi.cardOrder.
     */
    public void setCarOrderResult(CarOrderResult carOrderResult) {
        tvOrder.setText("订单号：" + carOrderResult.getOrder_sn() + "\n金额：￥" + carOrderResult.getAmount());
    }

    public void setVipPayBack(VipPayBack vipPayBack) {
        this.vipPayBack = vipPayBack;
    }

    /**
     * Receives the chosen pay way, 6 or 7, which the caller passes on as pay_way to the card
     * payment request.
     */
    public interface VipPayBack {
        void call(int payType);
    }
}
