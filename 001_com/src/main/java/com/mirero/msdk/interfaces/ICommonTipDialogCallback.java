package com.mirero.msdk.interfaces;

/**
 * Button callbacks of the tip, policy, privacy and web dialogs.
 */
public interface ICommonTipDialogCallback {

    void onConfirm();

    void onCancel();
}
