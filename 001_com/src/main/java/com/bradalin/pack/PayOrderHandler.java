/*
 * Creates a game order on the server and then opens the payment dialog for it. startPay() stores
 * the activity and the parameters, clears the stored orders in OrderDao, and calls requestOrder().
 * On success, requestOrder() posts an order event built from the parameters, reads the order
 * number and a Base64-encoded status from the response, and shows a PayDialog with that status.
 * Any failure is reported as a PayResult error with code 104 on the Bus, and most failures also
 * show a toast. The response callbacks read activity and payParams, which startPay() must set
 * first.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayOrderHandler {

    private Activity activity;
    private PayDialog payDialog;
    /**
     * These string parameters come from the caller through startPay(). The keys read here include
     * payMoney, payGoodsId, payOrderName and the optional role and server fields.
     */
    private HashMap<String, String> payParams;
    private String myOrderNo,payStatus;

    /**
     * The order request is built from the whole payParams map. The JSON response is read in
     * onSuccess.
     */
    private void requestOrder() {
        OrderCreateRequest request = new OrderCreateRequest(payParams);
        HttpClient.getInstance().send(
                request,
                new HttpCallbacks.RequestCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse result) {
                        try {
                            Map<String, Object> map = new HashMap<>();
                            // Converts the amount to hundredths, rounded to the nearest one. "6"
                            // becomes 600 and "19.99" becomes 1999. A missing or non-numeric
                            // payMoney throws, and the catch below reports it.
                            map.put("price",(int)Math.round(100.0*Double.parseDouble(String.valueOf(payParams.get("payMoney")))));
                            map.put("item_id",String.valueOf(payParams.get("payGoodsId")));
                            map.put("item_name", String.valueOf(payParams.get("payOrderName")));
                            map.put("item_count", 1);
                            // role_id and zone_id are added only when their values are not empty.
                            // role_level and vip_level are also left out when the value is "0".
                            if(!TextUtils.isEmpty(String.valueOf(payParams.get("payRoleId")))){
                                map.put("role_id",String.valueOf(payParams.get("payRoleId")));
                            }

                            if(!TextUtils.isEmpty(String.valueOf(payParams.get("payRoleLevel"))) && !"0".equals(String.valueOf(payParams.get("payRoleLevel")))){
                                map.put("role_level",String.valueOf(payParams.get("payRoleLevel")));
                            }

                            if(!TextUtils.isEmpty(String.valueOf(payParams.get("payRoleVip"))) &&  !"0".equals(String.valueOf(payParams.get("payRoleVip")))){
                                map.put("vip_level",String.valueOf(payParams.get("payRoleVip")));
                            }

                            if(!TextUtils.isEmpty(String.valueOf(payParams.get("payServerId")))){
                                map.put("zone_id",String.valueOf(payParams.get("payServerId")));
                            }


                            // This event is posted before the response is parsed, so it is sent
                            // even when parsing then fails.
                            Bus.getDefault().post(NamedParams.of("client_order_suceess", map));

                            // Missing my_order_no or status keys, or data that is not JSON, throw
                            // JSONException. The catch below then reports error 104.
                            JSONObject data = new JSONObject(result.data);
                            PayOrderHandler.this.myOrderNo = data.getString("my_order_no");
                            String encodedStatus = data.getString("status");
                            // The status is Base64-decoded and turned into a String with the
                            // platform default charset before it is handed to PayDialog.
                            PayOrderHandler.this.payStatus = new String(Base64.decode(encodedStatus.getBytes(), Base64.DEFAULT));
                            showPayDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Bus.getDefault().post(PayResult.ofError(104, "my game order fail, parse data exception."));
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        // The failure event records the user id and the exception message before
                        // the error is classified.
                        Map<String, Object> map = new HashMap<>();
                        map.put("hoolai_id",SdkConfig.getUserId());
                        map.put("classfield", e.getMessage());
                        Bus.getDefault().post(NamedParams.of("client_order_failed", map));
                        // Every ApiException code, whether it is listed here or not, shows the
                        // server message and posts it with error 104.
                        if( e instanceof  ApiException  ){
                            if( ((ApiException) e).getCode()  == 6006 ){
                                ToastUtil.show(activity, ((ApiException) e).getMsg());
                                Bus.getDefault().post(PayResult.ofError(104, ((ApiException) e).getMsg()));
                            }else if(((ApiException) e).getCode()  == 6022){
                                ToastUtil.show(activity, ((ApiException) e).getMsg());
                                Bus.getDefault().post(PayResult.ofError(104, ((ApiException) e).getMsg()));
                            }else if(((ApiException) e).getCode()  == 6003){
                                ToastUtil.show(activity, ((ApiException) e).getMsg());
                                Bus.getDefault().post(PayResult.ofError(104, ((ApiException) e).getMsg()));
                            }else if(((ApiException) e).getCode()  == 6004){
                                ToastUtil.show(activity, ((ApiException) e).getMsg());
                                Bus.getDefault().post(PayResult.ofError(104, ((ApiException) e).getMsg()));
                            }else if(((ApiException) e).getCode()  == 6005){
                                ToastUtil.show(activity, ((ApiException) e).getMsg());
                                Bus.getDefault().post(PayResult.ofError(104, ((ApiException) e).getMsg()));
                            }else{
                                ToastUtil.show(activity, ((ApiException) e).getMsg());
                                Bus.getDefault().post(PayResult.ofError(104, ((ApiException) e).getMsg()));
                            }
                        }else if(e instanceof UnknownHostException){
                            ToastUtil.show(activity, "网络失败，请重试哟。");
                            Bus.getDefault().post(PayResult.ofError(104, "my game order fail, http error."));
                        }else {
                            // Any other error shows its own message and passes it on as the
                            // PayResult text.
                            ToastUtil.show(activity, e.getMessage());
                            Bus.getDefault().post(PayResult.ofError(104,  e.getMessage()));
                        }
                    }


                    @Override
                    public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    public void onPayFinished(){
    }

    public void startPay(Activity activity, HashMap<String, String> params) {
        this.activity = activity;
        this.payParams = params;
        // Stored orders are cleared before each new order is requested.
        OrderDao.getInstance(activity).clear();
        requestOrder();
    }

    private void showPayDialog(){
        showPayDialog(this.payStatus);
    }

    /**
     * A dialog that is still showing is dismissed and replaced, so at most one PayDialog is open
     * through this handler.
     */
    private void showPayDialog(String status){

        if(payDialog != null && payDialog.isShowing()){
            payDialog.dismiss();
        }
        payDialog = null;
        payDialog = new PayDialog(activity, status);
        payDialog.setEnterAnimation(new FadeSlideUpAnimation())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }
}
