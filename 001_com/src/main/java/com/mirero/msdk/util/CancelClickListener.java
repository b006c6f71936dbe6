/*
 * Click handler for the cancel button of PolicyTipDialog: it closes the dialog only when that
 * dialog has turned on its dismiss-on-cancel flag, then reports onCancel to the callback when one
 * was given.
 */
package com.mirero.msdk.util;

import android.view.View;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;

final class  CancelClickListener implements View.OnClickListener {
    final PolicyTipDialog dialog;
    final ICommonTipDialogCallback callback;

    CancelClickListener(PolicyTipDialog dialog, ICommonTipDialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.dismissOnCancel) {
            this.dialog.dismiss();
        }
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }
}
