/*
 * Wraps a tip dialog whose layout is loaded by name through ResourceLoader and whose title,
 * content text and two buttons are found by view tag. The constructor connects both buttons to
 * listener objects that receive this instance and the caller's callback. The setters then change
 * texts and visibility, and show and dismiss open and close the single Dialog. The setters check
 * their view for null, while the constructor uses the content view and both buttons directly.
 */
package com.mirero.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;
import com.mirero.msdk.resource.loader.ResourceLoader;

public class MSDKTipDialog {
    private TextView titleView;
    TextView contentView;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout titleLayout;
    LinearLayout contentLayout;
    LinearLayout textLayout;

    private Dialog dialog;

    private Activity activity;

    /**
     * Package-visible, so other classes in this package can read it; only setAutoDismissDialog
     * sets it in this class.
     */
    boolean autoDismiss = false;

    /**
     * The layout must contain views tagged tip_dialog_content_tv, tip_dialog_content_cancel_btn
     * and tip_dialog_content_confirm_btn, because the constructor dereferences them without
     * checks. The single flag canceledOnTouchOutSide controls both outside-touch and back-key
     * cancellation.
     */
    public MSDKTipDialog(Activity activity, boolean canceledOnTouchOutSide, final ICommonTipDialogCallback callback) {
        this.activity = activity;
        dialog = new Dialog(activity);
        View dialogLayout = ResourceLoader.getInstance(activity).getLayout("wdmsdk_tip_dialog_layout");
        contentLayout = dialogLayout.findViewWithTag("tip_dialog_content_ly");
        titleLayout = dialogLayout.findViewWithTag("tip_dialog_title_rl");
        textLayout = dialogLayout.findViewWithTag("tip_dialog_tv_ly");
        titleView = dialogLayout.findViewWithTag("tip_dialog_title_tv");
        contentView = dialogLayout.findViewWithTag("tip_dialog_content_tv");
        // Lets content that is longer than the text view be scrolled within it.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelButton = dialogLayout.findViewWithTag("tip_dialog_content_cancel_btn");
        confirmButton = dialogLayout.findViewWithTag("tip_dialog_content_confirm_btn");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutSide);
        dialog.setCancelable(canceledOnTouchOutSide);
        dialog.setContentView(dialogLayout);
        // With a transparent background and no dimming, only the layout's own drawing is visible.
        // FLAG_FULLSCREEN hides the status bar while this window is shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cancelButton.setOnClickListener(new TipDialogCancelListener(this, callback));
        confirmButton.setOnClickListener(new TipDialogConfirmListener(this, callback));
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setContent(String content) {
        if (contentView != null) {
            contentView.setText(content);
            try {
                // Posted so that TipLayoutRunnable runs on the UI thread after the new text is set
                // and after this call has returned.
                contentView.post(new TipLayoutRunnable(this));
            } catch (Exception e) {
                WDLogUtils.e(e.getMessage(), e);
            }
        }
    }

    public void setContentCenter() {
        if (contentView != null) {
            contentView.setGravity(Gravity.CENTER);
        }
    }

    public void show() {
        if (dialog != null) {
            // A dialog that is already showing is not shown a second time.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    // While the Activity is finishing, dismiss is not called and the dialog is
                    // left as it is.
                    if (!activity.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    public void setCancelVBtnTxt(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public void setConfirmBtnTxt(String text) {
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    public void setOnlyShowConfirm() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void setAutoDismissDialog() {
        autoDismiss = true;
    }

    public void setTitleGone() {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    // 指定宽度、高度自适应的布局参数
    static RelativeLayout.LayoutParams createWrapHeightParams(int width) {
        return new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    // 宽度填满、高度自适应的布局参数
    static LinearLayout.LayoutParams createMatchWidthParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
