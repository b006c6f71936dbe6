/*
 * Back button handler for PrivacyTipDialog: it steps back through the web view's history while
 * there is any. Only when no history is left does it close the dialog and report onConfirm to the
 * callback.
 */
package com.mirero.msdk.util;

import android.view.View;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;

final class  PrivacyBackListener implements View.OnClickListener {
    final PrivacyTipDialog dialog;
    final ICommonTipDialogCallback callback;

    PrivacyBackListener(PrivacyTipDialog dialog, ICommonTipDialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.webView.canGoBack()) {
            this.dialog.webView.goBack();
            return;
        }
        this.dialog.dismiss();
        if (this.callback != null) {
            this.callback.onConfirm();
        }
    }
}
