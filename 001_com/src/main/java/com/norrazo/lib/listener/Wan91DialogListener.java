/*
 * Dialog outcome: ok without data, or cancel with a reason.
 */
package com.norrazo.lib.listener;

/**
 * 弹窗结果：确定 / 取消（附原因）
 */
public interface Wan91DialogListener {
    void ok();

    void cancel(String msg);
}
