/*
 * Confirm button handler for MSDKTipDialog: it closes the dialog only when the dialog's
 * autoDismiss flag is set, then reports onConfirm to the callback if present, so the dialog may
 * stay open after confirming.
 */
package com.mirero.msdk.util;

import android.view.View;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;

final class TipDialogConfirmListener implements View.OnClickListener {
    final MSDKTipDialog dialog;
    final ICommonTipDialogCallback callback;

    TipDialogConfirmListener(MSDKTipDialog dialog, ICommonTipDialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.autoDismiss) {
            this.dialog.dismiss();
        }
        if (this.callback != null) {
            this.callback.onConfirm();
        }
    }
}
