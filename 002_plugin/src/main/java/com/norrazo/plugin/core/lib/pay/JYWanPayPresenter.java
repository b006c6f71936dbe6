/*
 * Starts and carries out game payments against the SDK server. doPay asks the server to check the
 * login token, then enforces phone binding and checks the four required order fields, creates the
 * order through createOrder, and opens JYPayDialog with the pay ways the server returns. The other
 * methods build form maps for NetApi requests: paying an order, buying virtual currency or cards,
 * reading the balance and quoting an order price. Each request reads the tokens from
 * JYLoginManager when it is called, so a user must already be logged in. Results reach callers
 * only through asynchronous callbacks.
 */
package com.norrazo.plugin.core.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.certificate.CertificateManager;
import com.norrazo.plugin.core.data.BalanceResult;
import com.norrazo.plugin.core.data.CarOrderResult;
import com.norrazo.plugin.core.data.H5PayResult;
import com.norrazo.plugin.core.data.JYAliPayResult;
import com.norrazo.plugin.core.data.JYOrderResult;
import com.norrazo.plugin.core.data.JYPayWay;
import com.norrazo.plugin.core.data.JYUserInfo;
import com.norrazo.plugin.core.data.OrderPrice;
import com.norrazo.plugin.core.lib.bean.PayCouponBean;
import com.norrazo.plugin.core.lib.bean.PayMap;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.game.PlayerRoleManager;
import com.norrazo.plugin.core.lib.listener.AliPayListenner;
import com.norrazo.plugin.core.lib.listener.JYCreateOrderListenner;
import com.norrazo.plugin.core.lib.login.JYWanUserInfo;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.core.lib.utils.AppUtil;
import com.norrazo.plugin.core.lib.utils.JYGameConfig;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.suny.libs.net.exception.TokenException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JYWanPayPresenter {

    /**
     * Lazily created shared instance; the class keeps no other state, so every caller gets the
     * same object with nothing to reset.
     */
    private static JYWanPayPresenter payPresenter;

    public static JYWanPayPresenter instance() {
        if (payPresenter == null) {
            payPresenter = new JYWanPayPresenter();
        }
        return payPresenter;
    }

    /**
     * When the login token is empty, the method returns without a toast or callback. Otherwise the
     * server checks the token before anything else, so a bad payInfos map still costs one token
     * request before it is rejected.
     */
    public static void doPay(final Activity activity, final Map<String, String> payInfos) {
        String loginToken = JYLoginManager.getLoginToken();
        String smallToken = JYLoginManager.getSmallToken();
        if (!TextUtils.isEmpty(loginToken)) {
            NetApi.sdkCheckToken(loginToken, smallToken, new JsonCallback<JYUserInfo>() {
                @Override
                public void onResponse(JYUserInfo data) {
                    // Updates the global bind flag from the server's user data; a null or empty
                    // phone counts as unbound.
                    GameSDKConstant.isPhoneBind = !TextUtils.isEmpty(data.getPhone());
                    // When binding is forced and the phone is unbound, the bind dialog replaces
                    // the payment and the flow ends, so the game must call doPay again after
                    // binding.
                    if (!GameSDKConstant.isPhoneBind && GameSDKConstant.isForceBindPhone) {
                        CertificateManager.showBindPhoneDialog(activity, true);
                        return;
                    }
                    if (!checkParams(payInfos)) {
                        ToastUtil.makeText(activity, "订单参数不正确");
                        return;
                    }
                    instance().createOrder(activity, payInfos, new JYCreateOrderListenner() {
                        @Override
                        public void error(Exception e) {
                            // The error toast goes to SDK007's current activity, not the activity
                            // passed in. A TokenException also sends the user back through login.
                            ToastUtil.makeText(SDK007.getInstance().getActivity(), e.getMessage());
                            if (e instanceof TokenException) {
                                LoginPresenter.TokenInvalid2Login();
                            }
                        }

                        @Override
                        public void callBack(JYOrderResult result) {
                            List<JYPayWay> pay_way = result.getPay_way();
                            // A null or empty pay-way list shows a toast and opens no dialog.
                            if (pay_way != null && pay_way.size() > 0) {
                                Map<String, String> map = new HashMap<>();
                                // Keys are way ids turned into strings; for example, id 6 becomes
                                // key "6". If two ways share an id, the later description wins.
                                for (JYPayWay way : pay_way) {
                                    map.put(way.getId() + "", way.getDesc());
                                }
                                // The dialog gets the caller's original payInfos plus the
                                // id-to-description map inside one Serializable under "payMap".
                                // The order result is passed separately.
                                PayMap payMap = new PayMap();
                                payMap.setMap(payInfos);
                                payMap.setPayWay(map);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("payMap", payMap);

                                JYPayDialog.showDialog(activity, bundle, result);
                            } else {
                                ToastUtil.makeText(activity, "支付方式为null");
                            }
                        }
                    });

                }

                @Override
                public void onError(Exception e) {
                    // When the token check fails, the only effect is a toast with the exception
                    // message.
                    ToastUtil.makeText(activity, e.getMessage());
                }


            });
        }
    }


    /**
     * Renames the game's keys to the server's fields (cpOrderId to cp_order_sn, productId to
     * product_id, productName to props_name, money to amount). The token is read from
     * getLoginResult(), unlike the other requests, which use getLoginToken().
     */
    public void createOrder(final Activity activity, Map<String, String> params, final JYCreateOrderListenner listenner) {
        Map<String, String> map = new HashMap<>();
        map.put("cp_order_sn", params.get("cpOrderId"));
        map.put("product_id", params.get("productId"));
        map.put("props_name", params.get("productName"));
        map.put("amount", params.get("money"));
        map.put("token", JYLoginManager.getLoginResult().getToken());
        map.put("auth", JYLoginManager.getSmallToken());
        map.put("small_uid", JYWanUserInfo.getUserInfo(activity).getSmall_id());
        // The role check comes after the map is filled but before the request. When it fails, the
        // listener is never called, so callers such as doPay see only this toast.
        if (!PlayerRoleManager.checkGamePlay()) {
            ToastUtil.makeText(activity, "角色信息为null，无法下单");
            return;
        }
        // putAll runs after the fixed keys, so any role field with the same name replaces the
        // value set above.
        map.putAll(PlayerRoleManager.role2PayMap(PlayerRoleManager.getPlayerRole()));
        map.put("sign", "sign");
        NetApi.createJYOrder(map, new JsonCallback<JYOrderResult>() {
            @Override
            public void onResponse(JYOrderResult data) {
                listenner.callBack(data);
            }

            @Override
            public void onError(final Exception e) {
                listenner.error(e);
            }
        });
    }

    /**
     * 订单支付接口
     */
    public void orderPay(final Context activity, final String orderSn, PayCouponBean couponBean, String discount, int payWay, boolean gold_coin_pay, boolean coupon_pay, final AliPayListenner listenner) {
        // The type is "f2f" only when payWay is 6 and the isAliPayInstalled check fails, or when
        // it is 7 and isWxInstalled fails. Every other case sends "app". For example, payWay 7
        // with the app present gives "app", and payWay 5 gives "app" without any check.
        Map<String, String> params = new HashMap<>();
        if (payWay == 6 && !AppUtil.isAliPayInstalled(activity)) {
            params.put("type", "f2f");
        } else if (payWay == 7 && !AppUtil.isWxInstalled(activity)) {
            params.put("type", "f2f");
        } else {
            params.put("type", "app");
        }
        params.put("token", JYLoginManager.getLoginToken());
        params.put("auth", JYLoginManager.getSmallToken());
        params.put("pay_way", payWay + "");
        params.put("order_sn", orderSn);
        params.put("small_uid", JYWanUserInfo.getUserInfo(activity).getSmall_id());
        // Without a coupon, the server receives coupon_id "0".
        if (couponBean == null) {
            params.put("coupon_id", "0");
        } else {
            params.put("coupon_id", couponBean.getId() + "");
        }
        // A null or empty discount is sent as "10". The two flags are encoded as "1" or "0".
        params.put("discount", TextUtils.isEmpty(discount) ? "10" : discount);
        params.put("currency_pay", gold_coin_pay ? "1" : "0");
        params.put("beans_pay", coupon_pay ? "1" : "0");
        NetApi.JYOrderPAY(params, new JsonCallback<String>() {
            @Override
            public void onResponse(String data) {
                listenner.callBack(data);
            }

            // On failure the method only logs and shows a toast; the listener is not called, so
            // its callBack fires only on success.
            @Override
            public void onError(Exception e) {
                Log91.d("支付失败：" + e.getMessage());
                ToastUtil.makeText(activity, e.getMessage());
            }
        });
    }


    /**
     * 订单支付接口（仅当面付）
     */
    public void orderPayOnlyScanPay(final Context activity, final String orderSn, PayCouponBean couponBean, String discount, int payWay, boolean gold_coin_pay, boolean coupon_pay, final AliPayListenner listenner) {
        // Builds the same fields as orderPay, except that type is always "f2f", whatever apps are
        // installed.
        Map<String, String> params = new HashMap<>();
        params.put("type", "f2f");
        params.put("token", JYLoginManager.getLoginToken());
        params.put("auth", JYLoginManager.getSmallToken());
        params.put("pay_way", payWay + "");
        params.put("order_sn", orderSn);
        params.put("small_uid", JYWanUserInfo.getUserInfo(activity).getSmall_id());
        if (couponBean == null) {
            params.put("coupon_id", "0");
        } else {
            params.put("coupon_id", couponBean.getId() + "");
        }
        params.put("discount", TextUtils.isEmpty(discount) ? "10" : discount);
        params.put("currency_pay", gold_coin_pay ? "1" : "0");
        params.put("beans_pay", coupon_pay ? "1" : "0");
        NetApi.JYOrderPAY(params, new JsonCallback<String>() {
            @Override
            public void onResponse(String data) {
                listenner.callBack(data);
            }

            @Override
            public void onError(Exception e) {
                Log91.d("支付失败：" + e.getMessage());
                ToastUtil.makeText(activity, e.getMessage());
            }
        });
    }

    /**
     * All four keys must be present with non-empty values; checking stops at the first one that
     * fails. payInfos itself must not be null.
     */
    public static boolean checkParams(Map<String, String> payInfos) {
        if (!checkParams(payInfos, "cpOrderId")) {
            return false;
        }
        if (!checkParams(payInfos, "money")) {
            return false;
        }
        if (!checkParams(payInfos, "productId")) {
            return false;
        }
        if (!checkParams(payInfos, "productName")) {
            return false;
        }

        return true;
    }

    private static boolean checkParams(Map<String, String> payInfos, String key) {
        // A key that is present but mapped to null or "" fails, because TextUtils.isEmpty treats
        // both as empty.
        return payInfos.containsKey(key) && !TextUtils.isEmpty(payInfos.get(key));
    }


    /**
     * 虚拟币支付
     *
     * @param payAmount
     * @param payType   1：支付宝支付；2：微信支付；3：当面付支付宝；4：当面付微信；
     */
    public static void payCurrency(Context context, String payAmount, int payType, JsonCallback<H5PayResult> callback) {
        // Maps payType to two server fields. 1 gives pay_way "6" and 2 gives "7", each with "app"
        // when the matching app is installed and "f2f" when it is not. 3 and 4 always send "f2f"
        // with "6" and "7". Any other payType adds neither key, and the request is still sent
        // without them.
        Map<String, String> params = new HashMap<>();

        if (payType == 1) {
            if (!AppUtil.isAliPayInstalled(context)) {
                params.put("type", "f2f");
            } else {
                params.put("type", "app");
            }
            params.put("pay_way", "6");
        } else if (payType == 2) {
            if (!AppUtil.isWxInstalled(context)) {
                params.put("type", "f2f");
            } else {
                params.put("type", "app");
            }
            params.put("pay_way", "7");
        } else if (payType == 3) {
            params.put("type", "f2f");
            params.put("pay_way", "6");
        } else if (payType == 4) {
            params.put("type", "f2f");
            params.put("pay_way", "7");
        }
        params.put("token", JYLoginManager.getLoginToken());
        params.put("pay_amount", payAmount);
        params.put("appId", JYGameConfig.appId);
        params.put("aid", JYGameConfig.agentId);
        // Unlike the order requests, this one sends no auth or small_uid. It identifies the game
        // through the app, agent and channel ids from JYGameConfig.
        params.put("cid", JYGameConfig.channelId);//渠道号
        NetApi.payCurrency(params, callback);
    }

    /**
     * 购卡订单
     *
     * @param pay_amount
     */
    public static void cardOrder(String pay_amount, JsonCallback<CarOrderResult> callback) {
        // The amount goes to NetApi unchanged; no local check is made.
        NetApi.cardOrder(pay_amount, callback);
    }

    /**
     * 购币、购卡支付
     *
     * @param pay_way  支付方式
     * @param order_sn 支付订单号
     */
    public static void cardPayment(final Context context, int pay_way, String order_sn, JsonCallback<JYAliPayResult> callback) {
        // Uses the same install-based type rule as orderPay. It sends only type, token, pay_way
        // and order_sn, with no auth, small_uid or coupon fields.
        Map<String, String> params = new HashMap<>();
        if (pay_way == 6 && !AppUtil.isAliPayInstalled(context)) {
            params.put("type", "f2f");
        } else if (pay_way == 7 && !AppUtil.isWxInstalled(context)) {
            params.put("type", "f2f");
        } else {
            params.put("type", "app");
        }
        params.put("token", JYLoginManager.getLoginToken());
        params.put("pay_way", pay_way + "");
        params.put("order_sn", order_sn);

        NetApi.cardPayment(params, callback);
    }

    public void getBalance(JsonCallback<BalanceResult> callback) {
        // Balance lookup needs no parameters here; the callback receives the parsed BalanceResult.
        NetApi.JYGetBalance(callback);
    }

    /**
     * Encodes coupon_id, currency_pay and beans_pay the same way as orderPay, with an empty
     * coupon_id becoming "0", so a price quote and a later payment describe the order alike.
     */
    public void getOrderPrice(String order_sn, String coupon_id, boolean gold_coin_pay, boolean coupon_pay, JsonCallback<OrderPrice> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", JYLoginManager.getLoginToken());
        params.put("auth", JYLoginManager.getSmallToken());
        params.put("order_sn", order_sn);
        params.put("coupon_id", TextUtils.isEmpty(coupon_id) ? "0" : coupon_id);
        params.put("currency_pay", gold_coin_pay ? "1" : "0");
        params.put("beans_pay", coupon_pay ? "1" : "0");
        NetApi.getOrderPrice(params, callback);
    }

}
