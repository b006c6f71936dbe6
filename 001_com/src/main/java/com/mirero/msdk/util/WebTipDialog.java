/*
 * Shows a web page in a centered, dimmed Dialog whose layout comes from ResourceLoader and whose
 * views are found by tag. The constructor computes the window size once from the display's dp size
 * and the activity's orientation, using the clamp helper. It also wires the close button to
 * WebDialogCancelListener with the caller's callback. Callers then call loadUrl and show. dismiss
 * keeps the Dialog, so isShowing and show keep working afterwards.
 */
package com.mirero.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;
import com.mirero.msdk.resource.loader.ResourceLoader;

public final class WebTipDialog {
    private Activity activity;
    private Dialog dialog;
    private RelativeLayout contentLayout;
    private RelativeLayout titleLayout;

    private LinearLayout textLayout;

    private TextView titleView;

    private WebView webView;

    private ImageButton closeButton;
    private boolean cancelled = false;
    /**
     * Pixel sizes captured once in the constructor. They are not refreshed on rotation.
     */
    private int screenWidth;
    private int screenHeight;
    private int dialogWidth;
    private int dialogHeight;

    public WebTipDialog(Activity activity, ICommonTipDialogCallback callback) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        View rootView = ResourceLoader.getInstance(activity).getLayout("wdmsdk_web_dialog_layout");
        this.contentLayout = rootView.findViewWithTag("tip_dialog_content_ly");
        this.titleLayout = rootView.findViewWithTag("tip_dialog_title_rl");
        this.textLayout = rootView.findViewWithTag("tip_dialog_tv_ly");
        this.titleView = rootView.findViewWithTag("tip_dialog_title_tv");
        this.webView = rootView.findViewWithTag("tip_dialog_content_tv");
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(new WebViewClient());
        this.closeButton = rootView.findViewWithTag("tip_dialog_content_cancel_btn");
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(rootView);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing these leaves normal system bars around the window. Dropping not-focusable lets
        // the web view take key input.
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Together with dimAmount 0.5 set below, this darkens the activity underneath by half.
        this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            this.dialog.getWindow().setAttributes(attributes);
        }
        Window window = this.dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager windowManager = window.getWindowManager();
            Point point = new Point();
            // getSize reports the app-usable display area in pixels, which may exclude system
            // decoration.
            windowManager.getDefaultDisplay().getSize(point);
            int displayWidth = point.x;
            int displayHeight = point.y;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            float density = displayMetrics.density;
            this.screenWidth = displayWidth;
            this.screenHeight = displayHeight;
            // Orientation comes from the activity's configuration, not from comparing width and
            // height.
            boolean landscape = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int widthDp = (int) (this.screenWidth / density);
            int heightDp = (int) (this.screenHeight / density);
            // Portrait caps are 720 by 600 dp, leaving 32 dp of width and 60 dp of height.
            // Landscape caps are 720 by 420 dp, leaving 96 and 32 dp.
            int targetWidth = Math.min(720, widthDp - 32);
            int targetHeight = Math.min(600, heightDp - 60);
            int landscapeMaxWidth = Math.min(720, widthDp - 96);
            int landscapeMaxHeight = Math.min(420, heightDp - 32);
            // If the display is smaller than the margin, the cap falls back to the full dp size
            // instead of going negative.
            if (targetWidth < 0) {
                targetWidth = widthDp;
            }
            if (targetHeight < 0) {
                targetHeight = heightDp;
            }
            if (landscapeMaxWidth < 0) {
                landscapeMaxWidth = widthDp;
            }
            if (landscapeMaxHeight < 0) {
                landscapeMaxHeight = heightDp;
            }
            // A 1920x1080 px landscape display at density 2 (960x540 dp) gives clamp(748, 720) =
            // 720 by clamp(496, 420) = 420. A 1080x1920 px portrait one (540x960 dp) gives
            // clamp(469, 508) = 469 by clamp(624, 600) = 600.
            if (landscape) {
                targetWidth = clamp((int) (widthDp * 0.78f), landscapeMaxWidth);
                targetHeight = clamp((int) (heightDp * 0.92f), landscapeMaxHeight);
            } else {
                targetWidth = clamp((int) (widthDp * 0.87f), targetWidth);
                targetHeight = clamp((int) (heightDp * 0.65f), targetHeight);
            }
            // Converts dp back to pixels with rounding: 469 dp at density 2 gives 938 px, and 600
            // dp gives 1200 px.
            this.dialogWidth = (int) ((density * targetWidth) + 0.5f);
            this.dialogHeight = (int) ((targetHeight * density) + 0.5f);
            params.width = this.dialogWidth;
            params.height = this.dialogHeight;
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            // setLayout applies the computed width and height to the window again after the
            // attribute update.
            window.setLayout(params.width, params.height);
        }
        this.closeButton.setOnClickListener(new WebDialogCancelListener(this, callback));
    }

    public final void setTitle(String title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    public final void loadUrl(String url) {
        if (this.webView != null) {
            Log.d("dialog", "1");
            this.webView.loadUrl(url);
            // Same cookie handling as PrivacyTipDialog.loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }
        }
    }

    public final void show() {
        // The isShowing guard keeps repeated calls from stacking. Since dismiss keeps the Dialog,
        // the same instance can be shown again.
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    public final boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public final void dismiss() {
        try {
            // Skipped while the activity is finishing, and errors are logged rather than thrown.
            // Unlike the other tip dialogs, the Dialog reference is kept.
            if (this.dialog != null && this.dialog.isShowing() && !this.activity.isFinishing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    public final void markCancelled() {
        this.cancelled = true;
    }

    /**
     * Pins value into 0..maxInclusive, checking the lower bound first: clamp(748, 720) is 720 and
     * clamp(-5, 720) is 0.
     */
    private static int clamp(int value, int maxInclusive) {
        if (value < 0) {
            return 0;
        }
        if (value > maxInclusive) {
            return maxInclusive;
        }
        return value;
    }
}
