/*
 * Close button handler for WebTipDialog: it dismisses the dialog, which keeps its Dialog so it can
 * be shown again, then reports onCancel to the callback when one was given.
 */
package com.mirero.msdk.util;

import android.view.View;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;

final class WebDialogCancelListener implements View.OnClickListener {
    final WebTipDialog dialog;
    final ICommonTipDialogCallback callback;

    WebDialogCancelListener(WebTipDialog dialog, ICommonTipDialogCallback callback) {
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
