/*
 * Wraps an Android Dialog built from a layout loaded through ResourceLoader, finding its title,
 * content text and two buttons by view tag. The constructor wires the buttons to
 * CancelClickListener and ConfirmClickListener, which read the two package-private dismiss flags
 * and then call the shared callback. Callers set texts and flags, then call show. Back press and
 * outside touches are disabled, so closing goes through dismiss.
 */
package com.mirero.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;
import com.mirero.msdk.resource.loader.ResourceLoader;

public final class PolicyTipDialog {
    /**
     * Read by the button listeners. Both stay false until the matching setter runs, so by default
     * a button click leaves the dialog open.
     */
    boolean dismissOnConfirm = false;
    boolean dismissOnCancel = false;
    private Activity activity;
    private Dialog dialog;
    
    private TextView contentView;
    private TextView titleView;
    private LinearLayout contentLayout;
    private LinearLayout titleLayout;

    private LinearLayout textLayout;

    private Button cancelButton;
    private Button confirmButton;

    public PolicyTipDialog(Activity activity, ICommonTipDialogCallback callback) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        // findViewWithTag returns null when no view carries the tag, which the setters below check
        // for.
        View rootView = ResourceLoader.getInstance(activity).getLayout("wdmsdk_policy_dialog_layout");
        this.contentLayout = rootView.findViewWithTag("tip_dialog_content_ly");
        this.titleLayout = rootView.findViewWithTag("tip_dialog_title_rl");
        this.textLayout = rootView.findViewWithTag("tip_dialog_tv_ly");
        this.titleView = rootView.findViewWithTag("tip_dialog_title_tv");
        this.contentView = rootView.findViewWithTag("tip_dialog_content_tv");
        this.cancelButton = rootView.findViewWithTag("tip_dialog_content_cancel_btn");
        this.confirmButton = rootView.findViewWithTag("tip_dialog_content_confirm_btn");
        // The no-title feature has to be requested before setContentView, or Dialog throws.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(rootView);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Fullscreen hides the status bar while this window is in front.
        this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Needed for link spans in the content text to respond to taps.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        this.cancelButton.setOnClickListener(new CancelClickListener(this, callback));
        this.confirmButton.setOnClickListener(new ConfirmClickListener(this, callback));
    }


    public final void setTitle(String title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    public final void setContent(String content) {
        if (this.contentView != null) {
            this.contentView.setText(content);
        }
    }

    /**
     * Unlike setContent, this accepts spanned text, whose link spans become tappable through the
     * movement method set in the constructor.
     */
    public final void setContentText(CharSequence text) {
        if (this.contentView != null) {
            this.contentView.setText(text);
        }
    }

    public final void show() {
        // The isShowing check makes repeated calls harmless.
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    public final void dismiss() {
        try {
            // Skipped while the activity is finishing, and any exception is logged rather than
            // thrown.
            if (this.dialog != null && this.dialog.isShowing() && !this.activity.isFinishing()) {
                this.dialog.dismiss();
                // With the reference cleared, later show and dismiss calls do nothing, so this
                // instance can't be shown again.
                this.dialog = null;
            }
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    public final void setCancelText(String text) {
        if (this.cancelButton != null) {
            this.cancelButton.setText(text);
        }
    }

    public final void setConfirmText(String text) {
        if (this.confirmButton != null) {
            this.confirmButton.setText(text);
        }
    }

    /**
     * There is no way back to false. Once set, cancel clicks close the dialog before onCancel
     * runs.
     */
    public final void setDismissOnCancel() {
        this.dismissOnCancel = true;
    }


    public final void setDismissOnConfirm() {
        this.dismissOnConfirm = true;
    }
}
