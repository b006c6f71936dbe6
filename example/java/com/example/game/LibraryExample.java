/*
 * Static helpers, one per widget: each builds a dialog or a StateButton on the activity passed in
 * and shows it at once. Every dialog helper uses the PRINT callback, so confirm and cancel only
 * print a line. Launcher's library test uses addStateButton and showTip.
 */
package com.example.game;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;
import com.mirero.msdk.util.LoadingProgressDialog;
import com.mirero.msdk.util.MSDKTipDialog;
import com.mirero.msdk.util.PolicyTipDialog;
import com.mirero.msdk.util.PrivacyTipDialog;
import com.mirero.msdk.util.WebTipDialog;
import com.quicksdk.apiadapter.undefined.button.StateButton;

/**
 * The library pieces as a game calls them: each method opens one dialog on the given Activity.
 */
public final class LibraryExample {

    /**
     * Holds no state, so this one instance serves every dialog built here.
     */
    static final ICommonTipDialogCallback PRINT = new ICommonTipDialogCallback() {
        @Override
        public void onConfirm() {
            System.out.println("onConfirm");
        }

        @Override
        public void onCancel() {
            System.out.println("onCancel");
        }
    };

    public static void showTip(Activity activity) {
        MSDKTipDialog dialog = new MSDKTipDialog(activity, false, PRINT);
        dialog.setTitle("提示");
        dialog.setContent("确定要退出游戏吗？");
        // Like the setters above, this runs before show, so the dialog is fully set up when it
        // first appears.
        dialog.setAutoDismissDialog();
        dialog.show();
    }

    public static void showPolicy(Activity activity) {
        PolicyTipDialog dialog = new PolicyTipDialog(activity, PRINT);
        dialog.setContent("请阅读并同意《用户协议》和《隐私政策》后开始游戏。");
        // Both dismiss settings are applied, so the dialog is set to close on either answer before
        // PRINT reports it.
        dialog.setDismissOnCancel();
        dialog.setDismissOnConfirm();
        dialog.show();
    }

    public static void showPrivacy(Activity activity, String url) {
        PrivacyTipDialog dialog = new PrivacyTipDialog(activity, PRINT);
        dialog.setTitle("隐私政策");
        // The caller's URL is passed unchanged and loaded before the dialog is shown.
        dialog.loadUrl(url);
        dialog.show();
    }

    public static void showWeb(Activity activity, String url) {
        WebTipDialog dialog = new WebTipDialog(activity, PRINT);
        dialog.setTitle("公告");
        dialog.loadUrl(url);
        dialog.show();
    }

    public static void showLoading(Activity activity) {
        // Uses the shared instance from getInstance rather than building a new dialog as the other
        // helpers do.
        LoadingProgressDialog.getInstance().showProgressDialog(activity, "加载中···");
    }

    public static StateButton addStateButton(Activity activity) {
        StateButton button = new StateButton(activity, 'x');
        button.setText("开始游戏");
        button.setNormalColor("#FF4A90E2");
        button.setPressedColor("#FF2F6DB5");
        button.setNormalTextColor(Color.WHITE);
        // The click only prints; Launcher's library test calls performClick once to produce this
        // line.
        button.setOnClickListener(v -> System.out.println("StateButton clicked"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // addContentView puts the button on top of the existing content instead of replacing it,
        // sized to its text by the WRAP_CONTENT params.
        activity.addContentView(button, params);
        // Returned so the caller can click or inspect the button.
        return button;
    }
}
