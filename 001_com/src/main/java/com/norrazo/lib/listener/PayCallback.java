/*
 * Pay outcome: a Bundle on success, or a code and message.
 */
package com.norrazo.lib.listener;

import android.os.Bundle;

/**
 * 支付结果回调
 */
public interface PayCallback {
    void onSuccess(Bundle bundle);

    void onFailure(int code, String msg);
}
