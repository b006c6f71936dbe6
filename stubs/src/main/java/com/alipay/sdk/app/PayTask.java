// Stand-in for the Alipay SDK's PayTask (the Alipay client is not available here). Billing stand-in: it
// takes over Alipay cashier URLs as the real SDK does, opens no client, and answers unpaid ("6001", the
// user left without paying). Only a test's own call to setResultCode may make it answer paid ("9000").
// The H5 answer comes on a background thread, as the real SDK delivers it; payV2 blocks and answers.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultCode = "6001";
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the result code the next payments answer with. */
    public static void setResultCode(String code) {
        resultCode = code;
    }

    /** Returns false, leaving the page to the WebView, for any URL that is not an Alipay one. */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        if (url == null || !url.contains("alipay")) {
            return false;
        }
        final String code = resultCode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(code));
            }
        }).start();
        return true;
    }

    /** The SDK order-string payment: resultStatus is the current result code. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean paid = "9000".equals(resultCode);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultCode);
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
