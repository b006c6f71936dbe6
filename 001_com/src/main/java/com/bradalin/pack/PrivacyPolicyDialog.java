/*
 * Shows a privacy-policy dialog whose body is a web page loaded from url, and reports the user's
 * choice through PrivacyCallback. Construction posts a show_privacy_page bus event. createView
 * inflates the layout, stores its views and inserts the web view container. setupViews depends on
 * those stored views: it wires the buttons, moves the header and close button clear of status-bar
 * and cutout insets, and loads the page. Each button dismisses the dialog, which also destroys the
 * web view, before the callback and an action_privacypolicy event run.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗，隐私协议
 */
public class PrivacyPolicyDialog extends BaseDialog<PrivacyPolicyDialog> implements View.OnClickListener {

    private String title = "";
    private String url = "";
    private LinearLayout headerLayout;
    private RelativeLayout agreeLayout;
    private RelativeLayout closeLayout;
    private TextView titleView;
    private Button refuseButton, acceptButton;
    private WebViewHolder webHelper;

    /**
     * Close and refuse both report onDecline, and accept reports onAccept.
     */
    public interface PrivacyCallback {
        void onDecline();

        void onAccept();
    }

    private PrivacyCallback callback;

    /**
     * The empty-map bus event is posted on every construction, whether or not the dialog is later
     * shown.
     */
    public PrivacyPolicyDialog(Activity context, String title, String url, PrivacyCallback callback) {
        super(context, false);
        this.title = title;
        this.url = url;
        this.callback = callback;
        Map<String, Object> clickMap = new HashMap<>();
        Bus.getDefault().post(NamedParams.of("show_privacy_page", clickMap));
        AppConfig.currentPage = "privacy_view";
    }

    /**
     * Returns {left, top} in pixels. Each value is the larger of the system window inset and the
     * cutout safe inset, clamped at zero. The result stays {0, 0} without a window, decor view or
     * root insets, and also below API 23.
     */
    private int[] getSafeInsets() {
        int[] out = new int[]{0, 0};
        Window w = getWindow();
        if (w == null) return out;
        View decor = w.getDecorView();
        if (decor == null) return out;
        WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? decor.getRootWindowInsets() : null;
        if (insets == null) return out;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            out[0] = Math.max(out[0], Math.max(0, insets.getSystemWindowInsetLeft()));
            out[1] = Math.max(out[1], Math.max(0, insets.getSystemWindowInsetTop()));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                out[0] = Math.max(out[0], Math.max(0, cutout.getSafeInsetLeft()));
                out[1] = Math.max(out[1], Math.max(0, cutout.getSafeInsetTop()));
            }
        }
        return out;
    }

    /**
     * Adds the top inset plus 6 dp to the header height and top padding, and to the close button's
     * top margin. At density 3 with a 72 px inset, extraTop is 72 + 18 = 90, the header becomes
     * 120 + 90 = 210 px, and the close margins are 90 px top and safeLeft + 30 px left.
     */
    private void adjustLayout() {
        int[] safeInset = getSafeInsets();
        int safeLeft = safeInset[0];
        int safeTop = safeInset[1];
        int extraTop = safeTop + toPx(6);
        if (headerLayout != null) {
            ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
            if (lp != null) {
                lp.height = toPx(40) + extraTop;
                headerLayout.setLayoutParams(lp);
            }
            headerLayout.setPadding(0, extraTop, 0, 0);
        }
        if (closeLayout != null) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) closeLayout.getLayoutParams();
            if (mlp != null) {
                mlp.leftMargin = safeLeft + toPx(10);
                mlp.topMargin = extraTop;
                closeLayout.setLayoutParams(mlp);
            }
        }
    }

    @Override
    public View createView() {
        // The layout and view ids are resolved by name at run time, so these strings must match
        // the resource names.
        View parentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_agree_dialog", context), null);
        headerLayout = parentView.findViewById(ResourceUtil.getViewId("header_ll", context));
        agreeLayout = parentView.findViewById(ResourceUtil.getViewId("agree_ll", context));
        closeLayout = parentView.findViewById(ResourceUtil.getViewId("close_rl", context));
        titleView = parentView.findViewById(ResourceUtil.getViewId("title_tv", context));
        refuseButton = parentView.findViewById(ResourceUtil.getViewId("refuse_btn", context));
        acceptButton = parentView.findViewById(ResourceUtil.getViewId("accept_btn", context));
        RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webHelper = new WebViewHolder(context);
        agreeLayout.addView(webHelper.getContainer(), webviewLayoutParams);
        return parentView;
    }

    @Override
    public void setupViews() {
        // Back presses and outside taps do not close the dialog, so the user leaves through close,
        // refuse or accept.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        closeLayout.setOnClickListener(this);
        closeLayout.setClickable(true);
        closeLayout.setFocusable(true);
        closeLayout.bringToFront();
        refuseButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        }
        Window w = getWindow();
        if (w != null && w.getDecorView() != null) {
            // Root insets exist only once the decor view is attached, so the adjustment is posted
            // to run later. Without a window it runs at once and gets zero insets.
            w.getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    adjustLayout();
                }
            });
        } else {
            adjustLayout();
        }
        if (webHelper != null && webHelper.getWebView() != null) {
            // An initial scale of 0 leaves scaling to the WebView, which with wide viewport and
            // overview mode fits the page width.
            webHelper.getWebView().setInitialScale(0);
            webHelper.getWebView().getSettings().setUseWideViewPort(true);
            webHelper.getWebView().getSettings().setLoadWithOverviewMode(true);
            webHelper.loadUrl(url);
        } else {
            // Retry loading once the web view is available
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webHelper != null && webHelper.getWebView() != null) {
                        webHelper.getWebView().setInitialScale(0);
                        webHelper.getWebView().getSettings().setUseWideViewPort(true);
                        webHelper.getWebView().getSettings().setLoadWithOverviewMode(true);
                        webHelper.loadUrl(url);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal, including those from the buttons, also destroys the web view.
        super.dismiss();
        webHelper.destroy();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by id. Close and refuse both tag the event none, and accept tags it
        // select. The dialog is dismissed first, and the event is posted only when a callback is
        // set.
        if (v.getId() == closeLayout.getId()) {
            dismiss();
            if (callback != null) {
                callback.onDecline();
                Map<String, Object> clickMap = new HashMap<>();
                clickMap.put("classfield", "none");
                Bus.getDefault().post(NamedParams.of("action_privacypolicy", clickMap));
            }
        } else if (v.getId() == refuseButton.getId()) {
            dismiss();
            if (callback != null) {
                callback.onDecline();
                Map<String, Object> clickMap = new HashMap<>();
                clickMap.put("classfield", "none");
                Bus.getDefault().post(NamedParams.of("action_privacypolicy", clickMap));
            }
        } else if (v.getId() == acceptButton.getId()) {
            dismiss();
            if (callback != null) {
                callback.onAccept();
                Map<String, Object> clickMap = new HashMap<>();
                clickMap.put("classfield", "select");
                Bus.getDefault().post(NamedParams.of("action_privacypolicy", clickMap));
            }
        }
    }

    private int toPx(int dp) {
        // Rounds density × dp to the nearest pixel: density 2.75 and 6 dp gives 16.5 + 0.5 = 17.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Bound to the main looper, so the delayed web-view retry runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

}
