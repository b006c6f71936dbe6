/*
 * Groups the two listener interfaces for confirmation prompts; the outer class holds nothing else.
 */
package com.bradalin.pack;

/**
 * 确认框的回调
 */
public class ConfirmCallbacks {

    /** 有“取消”和“确定”两个按钮；返回键或点外部关闭也算取消 */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /** 只有“确定”按钮 */
    public interface ConfirmOnlyListener {
        void onConfirm();
    }
}
