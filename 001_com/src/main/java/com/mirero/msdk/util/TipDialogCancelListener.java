/*
 * Cancel button handler for MSDKTipDialog: unlike the confirm handler, it always dismisses, then
 * reports onCancel to the callback when one was given.
 */
package com.mirero.msdk.util;

import android.view.View;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;

final class  TipDialogCancelListener implements View.OnClickListener {
    final MSDKTipDialog dialog;
    final ICommonTipDialogCallback callback;

    TipDialogCancelListener(MSDKTipDialog dialog, ICommonTipDialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }
}
