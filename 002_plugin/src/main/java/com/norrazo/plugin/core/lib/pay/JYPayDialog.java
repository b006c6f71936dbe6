/*
 * Non-cancelable payment dialog for an order that already exists on the server. showDialog takes
 * the PayMap from the Bundle and calls setOrder, which fills in the product and amount and adds
 * one button per pay method. Every price shown after that comes from getOrderPrice and is fetched
 * again when the platform-currency box is toggled. A pay button calls orderPay, whose returned
 * string decides between an order query, a web view and a QR code dialog. Each of these ends in
 * paySuccess or payFail, which both dismiss the dialog and report to the game.
 */
package com.norrazo.plugin.core.lib.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.api.SDK007007Impl;
import com.norrazo.plugin.core.data.BalanceResult;
import com.norrazo.plugin.core.data.JYOrderResult;
import com.norrazo.plugin.core.data.OrderPrice;
import com.norrazo.plugin.core.lib.bean.PayMap;
import com.norrazo.plugin.core.lib.listener.AliPayListenner;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.listener.Wan91DialogListener;
import com.norrazo.plugin.core.lib.utils.AppUtil;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;

import java.util.Map;

/**
 * 选择支付方式：显示商品、应付金额（可选平台币抵扣）和余额，选定方式后下单支付，结果经 getPayCallback() 返回
 */
public class JYPayDialog extends BaseDialog {
    private TextView tvAmount;
    private CheckBox cbCurrency;
    private PayMap payMap;
    private JYOrderResult orderResult;

    public JYPayDialog(Activity activity) {
        super(activity);
        // Back and outside taps are blocked, so the only ways out are the back button and the
        // payment outcomes, each of which reports to the pay callback.
        setCancelable(false);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_pay;
    }

    @Override
    public void initView(View view) {
        tvAmount = view.findViewById(R.id.tv_sdk007_pay_amount);
        cbCurrency = view.findViewById(R.id.cb_sdk007_currency_pay);
        view.findViewById(R.id.sdk007_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Cancel is reported as code -1 through payFail, which also closes the dialog.
                payFail(-1, "取消支付");
            }
        });
        cbCurrency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends a new price request, and the amount shown is from whichever
                // response arrives last.
                showPrice();
            }
        });
        final TextView tvBalance = view.findViewById(R.id.tv_sdk007_balance);
        JYWanPayPresenter.instance().getBalance(new JsonCallback<BalanceResult>() {
            @Override
            public void onError(Exception e) {
                // A failed balance request clears the text instead of showing an error.
                tvBalance.setText("");
            }

            @Override
            public void onResponse(BalanceResult data) {
                tvBalance.setText("平台币余额：" + data.getBalance());
            }
        });
    }

    public static void showDialog(Activity activity, Bundle bundle, JYOrderResult result) {
        JYPayDialog dialog = new JYPayDialog(activity);
        // The bundle must carry a PayMap under the key payMap, and both of its maps must be set,
        // since setOrder reads them directly.
        dialog.setOrder((PayMap) bundle.getSerializable("payMap"), result);
        dialog.show();
    }

    private void setOrder(PayMap map, JYOrderResult result) {
        payMap = map;
        orderResult = result;
        ((TextView) findViewById(R.id.tv_sdk007_pay_product)).setText(payMap.getMap().get("productName"));
        // Shows the order's amount, or the game's money entry when the server amount is empty; for
        // example, amount "" and money "6" shows ￥6. showPrice then replaces this with the
        // server's computed price.
        tvAmount.setText("￥" + (TextUtils.isEmpty(result.getAmount()) ? payMap.getMap().get("money") : result.getAmount()));
        LinearLayout llPayWays = findViewById(R.id.ll_sdk007_pay_ways);
        // Buttons appear in the map's iteration order. Each key must be an integer string, because
        // it is parsed when its button is clicked.
        for (final Map.Entry<String, String> way : payMap.getPayWay().entrySet()) {
            Button button = new Button(mContext);
            button.setText(way.getValue());
            button.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    orderPay(Integer.parseInt(way.getKey()));
                }
            });
            llPayWays.addView(button);
        }
        showPrice();
    }

    private void showPrice() {
        // Only the currency checkbox varies between calls; the other options are fixed to null and
        // false, as in orderPay.
        JYWanPayPresenter.instance().getOrderPrice(orderResult.getOrder_sn(), null, cbCurrency.isChecked(), false, new JsonCallback<OrderPrice>() {
            @Override
            public void onError(Exception e) {
                // A failed price lookup keeps the amount that is already shown.
                ToastUtil.makeText(mContext, e.getMessage());
            }

            @Override
            public void onResponse(OrderPrice data) {
                tvAmount.setText("￥" + data.getPay_amount());
            }
        });
    }

    private void orderPay(final int payWay) {
        final String orderSn = orderResult.getOrder_sn();
        JYWanPayPresenter.instance().orderPay(mContext, orderSn, null, null, payWay, cbCurrency.isChecked(), false, new AliPayListenner() {
            @Override
            public void callBack(String data) {
                // 没有支付链接时（平台币已付清）直接查询订单状态
                if (TextUtils.isEmpty(data)) {
                    NetApi.queryOrder(orderSn, new JsonCallback<String>() {
                        @Override
                        public void onError(Exception e) {
                            payFail(-1, e.getMessage());
                        }

                        @Override
                        public void onResponse(String data) {
                            // Any successful query response counts as paid; the returned data is
                            // not inspected.
                            paySuccess();
                        }
                    });
                } else if ((payWay == 6 && AppUtil.isAliPayInstalled(mContext)) || (payWay == 7 && AppUtil.isWxInstalled(mContext))) {
                    Pay007WebViewDialog.showDialog((Activity) mContext, orderSn, data, false, new Pay007WebViewDialog.WxPayResultListener() {
                        @Override
                        public void onSuccess() {
                            paySuccess();
                        }

                        @Override
                        public void onFailure(int status, String message) {
                            payFail(status, message);
                        }
                    });
                } else {
                    // 未安装对应 App（当面付）时显示二维码
                    PayQrCodeFlowballDialog.showPayQRcode((Activity) mContext, orderSn, data, payWay, new Wan91DialogListener() {
                        @Override
                        public void ok() {
                            paySuccess();
                        }

                        @Override
                        public void cancel(String remark) {
                            payFail(-1, remark);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports the server order number together with the game's own cpOrderId, so the game can
     * match the payment to its order.
     */
    private void paySuccess() {
        dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("order_sn", orderResult.getOrder_sn());
        bundle.putString("cpOrderId", payMap.getMap().get("cpOrderId"));
        SDK007007Impl.getInstance().getPayCallback().onSuccess(bundle);
    }

    private void payFail(int code, String msg) {
        // Dismisses before reporting, as paySuccess does, so the dialog is closed whichever path
        // ends the payment.
        dismiss();
        SDK007007Impl.getInstance().getPayCallback().onFailure(code, msg);
    }
}
