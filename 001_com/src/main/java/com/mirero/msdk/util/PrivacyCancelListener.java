/*
 * Close button handler for PrivacyTipDialog: it dismisses the dialog whatever page the web view
 * shows, then reports onCancel to the callback when one was given.
 */
package com.mirero.msdk.util;

import android.view.View;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;

final class PrivacyCancelListener implements View.OnClickListener {
    final PrivacyTipDialog dialog;
    final ICommonTipDialogCallback callback;

    PrivacyCancelListener(PrivacyTipDialog dialog, ICommonTipDialogCallback callback) {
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
