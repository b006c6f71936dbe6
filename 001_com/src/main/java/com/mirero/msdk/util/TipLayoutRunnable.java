/*
 * Adjusts MSDKTipDialog's layout after its content text has been measured. Messages of four lines
 * or fewer get a content box whose width comes from DimensionHelper.dip.toPx(320.0f) and whose
 * height wraps, and single-line text is centered.
 */
package com.mirero.msdk.util;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class TipLayoutRunnable implements Runnable {
    final MSDKTipDialog dialog;

    TipLayoutRunnable(MSDKTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // getLineCount is zero until the TextView has been laid out, and a zero count also takes
        // the short-text branch below.
        int lineCount = this.dialog.contentView.getLineCount();
        if (this.dialog.contentView.getText().toString().length() <= 10) {
            DimensionHelper.dip.toPx(200.0f);
        }
        if (lineCount <= 4) {
            this.dialog.contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(DimensionHelper.dip.toPx(320.0f), RelativeLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Zero weight keeps the text area at its own height instead of sharing leftover space
            // in its parent.
            layoutParams.weight = 0.0f;
            this.dialog.textLayout.setLayoutParams(layoutParams);
            if (lineCount == 1) {
                this.dialog.contentView.setGravity(Gravity.CENTER);
            }
        }
    }
}
