/*
 * Shows a modal exit confirmation with two buttons and reports the user's choice through
 * ExitListener. The static show method builds the dialog with its enter and exit animations and
 * auto-dismiss. The base dialog uses createView to inflate the layout and capture both buttons,
 * and setupViews then wires their click handlers.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class ExitConfirmDialog extends BaseDialog<ExitConfirmDialog> {
    private ExitListener listener;
    private Button exitButton;
    private Button continueButton;

    /**
     * Private, so instances come only from show; the listener may be null, and then either button
     * just closes the dialog.
     */
    private ExitConfirmDialog(Activity context, ExitListener listener) {
        super(context, false);
        this.listener = listener;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId("wd_exit_dialog", this.context), null);
        this.exitButton = view.findViewById(ResourceUtil.getViewId("exit_btn", this.context));
        this.continueButton = view.findViewById(ResourceUtil.getViewId("continue_btn", this.context));
        return view;
    }

    @Override
    public void setupViews() {
        // Back-press and outside-touch cancelling are both turned off, so the two buttons are the
        // only way the user can close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a listener that finishes the
                // activity or opens another dialog does so with this one already closed.
                ExitConfirmDialog.this.dismiss();
                if (listener != null) {
                    listener.onContinue();
                }

            }
        });
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ExitConfirmDialog.this.dismiss();
                if (listener != null) {
                    listener.onExit();
                }

            }
        });
    }

    public void dismiss() {
        super.dismiss();
    }

    public static void show(Activity context, ExitListener listener) {
        (new ExitConfirmDialog(context, listener)).setEnterAnimation(new FadeSlideUpAnimation()).setExitAnimation(new FadeSlideDownOutAnimation()).setAutoDismiss(true).show();
    }

    public interface ExitListener {
        void onExit();
        void onContinue();
    }
}
