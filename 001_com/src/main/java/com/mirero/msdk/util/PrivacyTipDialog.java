/*
 * Shows a web page in a full-screen, immersive Dialog whose layout comes from ResourceLoader and
 * whose views are found by tag. The constructor sets up the window to fill the screen and wires
 * the close button to PrivacyCancelListener and the back button to PrivacyBackListener, which
 * share the caller's callback. Callers then call loadUrl and show. The back listener reads the
 * package-private webView to walk history before dismissing.
 */
package com.mirero.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;
import com.mirero.msdk.resource.loader.ResourceLoader;

public final class PrivacyTipDialog {
    private Activity activity;
    private Dialog dialog;

    private LinearLayout contentLayout;
    private RelativeLayout titleLayout;

    private LinearLayout textLayout;

    private TextView titleView;

    /**
     * Package-private so PrivacyBackListener can query and walk its history.
     */
    WebView webView;

    private ImageView closeButton;
    private ImageView backButton;
    private boolean closed = false;

    public PrivacyTipDialog(Activity activity, ICommonTipDialogCallback callback) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        View rootView = ResourceLoader.getInstance(activity).getLayout("wdmsdk_showprivacy_dialog_layout");
        this.contentLayout = rootView.findViewWithTag("tip_dialog_content_ly");
        this.titleLayout = rootView.findViewWithTag("tip_dialog_title_rl");
        this.textLayout = rootView.findViewWithTag("tip_dialog_tv_ly");
        this.titleView = rootView.findViewWithTag("tip_dialog_title_tv");
        this.webView = rootView.findViewWithTag("tip_dialog_content_tv");
        // With a plain WebViewClient set, tapped links load inside this WebView instead of being
        // handed to another app.
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(new WebViewClient());
        this.closeButton = rootView.findViewWithTag("tip_dialog_close");
        this.backButton = rootView.findViewWithTag("tip_dialog_back");
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(rootView);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing dim-behind leaves the activity under the dialog undimmed.
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // No-limits lets the window extend into the system bar areas, which the immersive flags
        // below then hide.
        this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Immersive-sticky exists from API 19, hence the guard. These flags hide the status and
        // navigation bars, which come back briefly on a swipe from the edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // The cutout mode field exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                this.dialog.getWindow().setAttributes(attributes);
            }
        }
        // Match-parent width and height make the dialog cover the whole window instead of wrapping
        // its layout.
        WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.dialog.getWindow().setAttributes(layoutParams);
        this.closeButton.setOnClickListener(new PrivacyCancelListener(this, callback));
        this.backButton.setOnClickListener(new PrivacyBackListener(this, callback));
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
            // From API 21, third-party cookie acceptance is set per WebView. Earlier versions only
            // have the global cookie switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }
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
            if (this.dialog != null && this.dialog.isShowing() && !this.activity.isFinishing()) {
                this.dialog.dismiss();
                // With the reference dropped, later show and dismiss calls do nothing, so a
                // dismissed instance can't reappear.
                this.dialog = null;
            }
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

}
