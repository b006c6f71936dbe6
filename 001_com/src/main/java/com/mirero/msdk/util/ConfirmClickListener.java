/*
 * Click handler for the confirm button of PolicyTipDialog: it checks the dismiss-on-confirm flag
 * and calls onConfirm, so without the flag the dialog stays visible after the callback runs.
 */
package com.mirero.msdk.util;

import android.view.View;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;

final class ConfirmClickListener implements View.OnClickListener {
    final PolicyTipDialog dialog;
    final ICommonTipDialogCallback callback;

    ConfirmClickListener(PolicyTipDialog dialog, ICommonTipDialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.dismissOnConfirm) {
            this.dialog.dismiss();
        }
        if (this.callback != null) {
            this.callback.onConfirm();
        }
    }
}
