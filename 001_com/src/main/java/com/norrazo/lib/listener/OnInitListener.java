/*
 * Init outcome: success without data, or failure with a message.
 */
package com.norrazo.lib.listener;

/**
 * 初始化结果回调
 */
public interface OnInitListener {
    void onSuccess();

    void onFail(String msg);
}
