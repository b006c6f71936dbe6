/*
 * Exit outcome: success without data, or failure with a message.
 */
package com.norrazo.lib.listener;

/**
 * 退出结果回调
 */
public interface OnExitListener {
    void onSuccess();

    void onFail(String msg);
}
