/*
 * Shows a consent dialog that cannot be cancelled and holds agreement text with four clickable
 * phrases, and either exits the process or restarts the app depending on which button is pressed.
 * createView inflates the layout and caches the views, and setupViews wires listeners and builds
 * the spanned text, so setupViews must run after createView. Tapping a phrase makes an
 * AgreementSpan open a full-screen AgreementDialog. That dialog uses the outer class's context,
 * titleFor and urlFor to title itself and load the matching document in a WebView. The outer field
 * agreementDialog keeps at most one such viewer open at a time.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 用户隐私协议弹框
 */

public class PrivacyDialog extends BaseDialog<PrivacyDialog> implements View.OnClickListener {
    /**
     * May be null when the layout lacks this view, so every use of it is null-checked.
     */
    private TextView agreementTextView;
    private Button acceptButton;
    private Button refuseButton;
    /**
     * Reused by each bindAgreementText call, which clears it first so repeated binding does not
     * stack text or spans.
     */
    private SpannableStringBuilder agreementBuilder;
    /**
     * Latest document viewer, kept so the next link tap can dismiss it before opening another.
     */
    private AgreementDialog agreementDialog;

    public PrivacyDialog(Context context) {
        super(context, false);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_privacy_dialog", context), null);
        //大部分控件属性,都在方法setupViews()中赋值
        refuseButton = view.findViewById(ResourceUtil.getViewId("refuse_btn", context));
        acceptButton = view.findViewById(ResourceUtil.getViewId("accept_btn", context));
        agreementTextView = view.findViewById(ResourceUtil.getViewId("tv_agree_introduce", context));
        // A fresh builder is made on each createView, so no spans carry over from an earlier view.
        agreementBuilder = new SpannableStringBuilder();
        return view;
    }

    /**
     * Any exception while reading the label yields an empty string, which is still passed to the
     * template as its format argument.
     */
    private static String appName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            CharSequence label = applicationInfo.loadLabel(packageManager);
            return String.valueOf(label);
        } catch (Exception ignored) {
            return "";
        }
    }

    private void bindAgreementText() {
        String appName = appName(context);
        // The app label fills the template's format argument, so phrase offsets are searched in
        // this final formatted string.
        String template = context.getString(ResourceUtil.getStringId("wd_user_start_agreement_txt", context), appName);
        // Both resets are needed before the append so that spans from an earlier bind do not
        // survive on the new text.
        agreementBuilder.clear();
        agreementBuilder.clearSpans();
        agreementBuilder.append(template);

        // The builder now holds exactly the template, so offsets found in the template are valid
        // in the builder. Each index here matches the same index in urlFor and titleFor.
        applySpan(agreementBuilder, template, "用户服务协议", 0);
        applySpan(agreementBuilder, template, "隐私政策", 1);
        applySpan(agreementBuilder, template, "儿童隐私保护指引", 2);
        applySpan(agreementBuilder, template, "第三方信息共享清单", 3);

        if (agreementTextView != null) {
            agreementTextView.setText(agreementBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Only the first occurrence of partText gets a link, and a phrase absent from the template
     * gets none.
     */
    private void applySpan(SpannableStringBuilder builder, String template, String partText, int index) {
        if (TextUtils.isEmpty(template) || TextUtils.isEmpty(partText)) {
            return;
        }
        int start = template.indexOf(partText);
        if (start < 0) {
            return;
        }
        // Worked example: a phrase of 6 chars found at 12 gives end 18, so the span covers chars
        // 12 to 17. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        int end = start + partText.length();
        builder.setSpan(new AgreementSpan(index), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void setupViews() {
        // Back presses and outside taps are ignored, so the user must press one of the two
        // buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (agreementTextView != null) {
            agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Hides the selection colour that LinkMovementMethod would otherwise paint over a
            // tapped phrase.
            agreementTextView.setHighlightColor(Color.TRANSPARENT);
            agreementTextView.setLinksClickable(true);
            // Touches go straight to LinkMovementMethod. When it returns true, the TextView's own
            // onTouchEvent is skipped; when it returns false, the event continues to the view as
            // usual.
            agreementTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!(v instanceof TextView)) {
                        return false;
                    }
                    TextView widget = (TextView) v;
                    CharSequence text = widget.getText();
                    if (!(text instanceof Spannable)) {
                        return false;
                    }
                    return LinkMovementMethod.getInstance().onTouchEvent(widget, (Spannable) text, event);
                }
            });
        }
        // The app label and template are re-read on each call, so the text reflects the current
        // resources.
        bindAgreementText();
        // Both buttons are dereferenced without a null check, so the layout must contain them.
        refuseButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the branch is chosen by comparing view ids.
        if (view.getId() == refuseButton.getId()) {
            try {
                // Finishing is attempted only for an Activity that is not already finishing. Any
                // exception is printed and swallowed so the exit below still runs.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ends the process with status 0 whether or not finish succeeded.
            System.exit(0);
        } else if (view.getId() == acceptButton.getId()) {
            try {
                // The dialog is dismissed before the restart. With a non-Activity context it is
                // dismissed and no restart happens.
                if (this.isShowing()) {
                    this.dismiss();
                }
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // getExtras returns null when the launching intent had no extras, and that
                    // null is passed on to restartApp.
                    AppConfig.restartApp(activity, activity.getIntent().getExtras());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any index outside 0 to 3 yields an empty URL, so setupViews loads nothing.
     */
    private String urlFor(int index) {
        if (index == 0) {
            return SdkConfig.getAgreementUrl();
        }
        if (index == 1) {
            return SdkConfig.getPrivacyUrl();
        }
        if (index == 2) {
            return SdkConfig.getChildProtectionUrl();
        }
        if (index == 3) {
            return SdkConfig.getThirdPrivacyUrl();
        }
        return "";
    }

    /**
     * The index order mirrors urlFor and applySpan. Any other index gets a generic preview title.
     */
    private String titleFor(int index) {
        if (index == 0) {
            return "用户服务协议";
        }
        if (index == 1) {
            return "隐私政策";
        }
        if (index == 2) {
            return "儿童隐私保护指引";
        }
        if (index == 3) {
            return "第三方信息共享清单";
        }
        return "协议预览";
    }

    /**
     * An inner, non-static class, so it reaches the outer dialog's context and agreementDialog
     * field.
     */
    public class AgreementSpan extends ClickableSpan {
        /**
         * Selects the document, 0 to 3, that this phrase opens.
         */
        private int index;

        public AgreementSpan(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View widget) {
            try {
                // AgreementDialog needs an Activity, so a tap does nothing under any other
                // context.
                if (!(context instanceof Activity)) {
                    return;
                }
                // Dismissing the previous viewer also tears down its WebView through
                // AgreementDialog.dismiss.
                if (agreementDialog != null && agreementDialog.isShowing()) {
                    agreementDialog.dismiss();
                }
                agreementDialog = new AgreementDialog((Activity) context, index);
                agreementDialog.setEnterAnimation(new FadeSlideUpAnimation())
                        .setExitAnimation(new FadeSlideDownOutAnimation())
                        .setAutoDismiss(true)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the paint's link colour and underline first, and the lines
            // below then replace the colour.
            super.updateDrawState(ds);
            try {
                // A lookup failure falls back to the fixed hex colour, so the link is always
                // coloured and underlined.
                ds.setColor(context.getResources().
                        getColor(ResourceUtil.getColorId("wd_login_blue", context)));
            } catch (Exception ignored) {
                ds.setColor(Color.parseColor("#4C8BF5"));
            }
            ds.setUnderlineText(true);
        }
    }

    /**
     * A full-screen, non-cancelable viewer that shows one document in a WebView it creates and
     * destroys itself.
     */
    public class AgreementDialog extends BaseDialog<AgreementDialog> implements View.OnClickListener {
        private RelativeLayout rootLayout;
        private LinearLayout headerLayout;
        private RelativeLayout agreeLayout;
        private RelativeLayout closeLayout;
        private TextView titleView;
        private BaseWebView webView;
        /**
         * Fixed at construction, and used to pick both the title text and the URL to load.
         */
        private final int agreementIndex;

        public AgreementDialog(Activity context, int agreementIndex) {
            super(context, false);
            this.agreementIndex = agreementIndex;
        }

        @Override
        public View createView() {
            //大部分控件属性,都在方法setupViews()中赋值
            View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_agree_dialog", context), null);
            rootLayout = view.findViewById(ResourceUtil.getViewId("root_rl", context));
            headerLayout = view.findViewById(ResourceUtil.getViewId("header_ll", context));
            agreeLayout = view.findViewById(ResourceUtil.getViewId("agree_ll", context));
            closeLayout = view.findViewById(ResourceUtil.getViewId("close_rl", context));
            titleView = view.findViewById(ResourceUtil.getViewId("title_tv", context));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The WebView is built in code and added to agreeLayout so it fills that container.
            webView = new BaseWebView(context);
            if (agreeLayout != null) {
                agreeLayout.setBackgroundColor(Color.WHITE);
            }
            webView.setBackgroundColor(Color.WHITE);
            agreeLayout.addView(webView, layoutParams);
            return view;
        }

        @Override
        public void setupViews() {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            Point size = new Point();
            display.getSize(size);
            // The window fills the screen, with the content behind dimmed by half.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.5f;
            getWindow().setAttributes(params);
            Window window = getWindow();
            // Posting defers adjustLayout until the decor view is attached. Before that,
            // getRootWindowInsets returns null and the header would get only the default spacing.
            if (window != null && window.getDecorView() != null) {
                window.getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        AgreementDialog.this.adjustLayout();
                    }
                });
            } else {
                adjustLayout();
            }
            if (closeLayout != null) {
                closeLayout.setOnClickListener(this);
                closeLayout.setClickable(true);
                closeLayout.setFocusable(true);
                // Raises the close area above its siblings so it draws and takes touches over the
                // header content.
                closeLayout.bringToFront();
            }
            if (titleView != null) {
                titleView.setText(PrivacyDialog.this.titleFor(agreementIndex));
            }
            if (agreeLayout != null) {
                ViewGroup.LayoutParams contentDesc = agreeLayout.getLayoutParams();
                if (contentDesc != null) {
                    contentDesc.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentDesc.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    agreeLayout.setLayoutParams(contentDesc);
                }
            }
            setupWebView();
            // The URL is loaded only after setupWebView, so settings and clients are in place
            // before the first request.
            String url = PrivacyDialog.this.urlFor(agreementIndex);
            if (!TextUtils.isEmpty(url) && webView != null) {
                // 接受第三方 cookie，版本低于 21 直接接受 cookie
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                } else {
                    CookieManager.getInstance().setAcceptCookie(true);
                }
                webView.loadUrl(url);
            }
        }

        @Override
        public void dismiss() {
            // After the dialog closes, the WebView is stopped, blanked, stripped and destroyed.
            // Setting it to null makes later dismiss or onClick calls skip it, so each link tap
            // builds a new viewer.
            super.dismiss();
            if (webView != null) {
                webView.stopLoading();
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }

        @Override
        public void onClick(View v) {
            if (closeLayout != null && v.getId() == closeLayout.getId()) {
                // The close area acts as a back button first. For example, after following one
                // link inside the page, the first tap returns to the document and the second
                // closes the dialog.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dismiss();
                }
            }
        }

        /**
         * Returns {left, top} in pixels. Each value is the larger of the system window inset and
         * the cutout safe inset, and never negative. Example: a top system inset of 72 and a
         * cutout top of 80 give 80. The result is {0, 0} when there is no window, no decor view or
         * no insets, which is always the case below API 23.
         */
        private int[] safeInsets() {
            int[] result = new int[]{0, 0};
            Window window = getWindow();
            if (window == null) {
                return result;
            }
            View decor = window.getDecorView();
            if (decor == null) {
                return result;
            }
            WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? decor.getRootWindowInsets() : null;
            if (insets == null) {
                return result;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                result[0] = Math.max(result[0], Math.max(0, insets.getSystemWindowInsetLeft()));
                result[1] = Math.max(result[1], Math.max(0, insets.getSystemWindowInsetTop()));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    result[0] = Math.max(result[0], Math.max(0, cutout.getSafeInsetLeft()));
                    result[1] = Math.max(result[1], Math.max(0, cutout.getSafeInsetTop()));
                }
            }
            return result;
        }

        /**
         * Worked example at density 3 with safeTop 80: spacing is 18 and topPadding is 98. The
         * header height becomes 120 + 98 = 218 with 98 top padding, and the close area gets
         * topMargin 98 and leftMargin safeLeft + 30.
         */
        private void adjustLayout() {
            int[] safe = safeInsets();
            int safeLeft = safe[0];
            int safeTop = safe[1];
            int spacing = dpToPx(6);
            int topPadding = safeTop + spacing;
            if (headerLayout != null) {
                ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
                if (params != null) {
                    params.height = dpToPx(40) + topPadding;
                    headerLayout.setLayoutParams(params);
                }
                headerLayout.setPadding(0, topPadding, 0, 0);
            }
            if (closeLayout != null) {
                // The cast requires the close area's parent to give it margin-capable layout
                // params, or it throws ClassCastException.
                ViewGroup.MarginLayoutParams closeParams =
                        (ViewGroup.MarginLayoutParams) closeLayout.getLayoutParams();
                if (closeParams != null) {
                    closeParams.leftMargin = safeLeft + dpToPx(10);
                    closeParams.topMargin = topPadding;
                    closeLayout.setLayoutParams(closeParams);
                }
            }
        }

        /**
         * Adding 0.5 before truncation rounds to the nearest pixel. For example, density 2.75
         * times 6 gives 16.5 + 0.5 = 17.
         */
        private int dpToPx(int value) {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (density * value + 0.5f);
        }

        private void setupWebView() {
            if (webView == null) {
                return;
            }
            // A scale of 0 leaves WebView's default. Together with the wide viewport and overview
            // mode, this fits the page to the screen width.
            webView.setInitialScale(0);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setBackgroundColor(Color.WHITE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            // Lets page scripts request new windows, which onCreateWindow below redirects into
            // this same WebView.
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets pages served over https still load http subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webView.setWebViewClient(new WebViewClientWrapper(context,
                    new WebViewClientWrapper.WebViewClientCallback() {
                        @Override
                        public void onPageStarted(WebView view, String url) {}

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // After each page loads, every anchor's target is rewritten to _self,
                            // so links navigate in this WebView instead of asking for a new
                            // window.
                            view.loadUrl("javascript:(function(){var as=document.getElementsByTagName('a');for(var i=0;i<as.length;i++){as[i].setAttribute('target','_self');}})()");
                        }

                        @Override
                        public void onReceivedError(WebView view, String errorCode, String description) {}

                        @Override
                        public void onLoadUrl(WebView view, String url) {
                            // Empty URLs are ignored, and any other URL is loaded in the same
                            // WebView.
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            view.loadUrl(url);
                        }
                    }));
            webView.setWebChromeClient(new ChromeClientWrapper(context,
                    new ChromeClientWrapper.ChromeClientCallback() {
                        @Override
                        public void onReceivedTitle(WebView view, String title) {}

                        @Override
                        public void onReceivedIcon(WebView view, Bitmap icon) {}

                        @Override
                        public void onCloseWindow(WebView window) {}

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {}
                    }) {
                @Override
                public boolean onCreateWindow(final WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    // When the hit test gives the link URL, it loads in the current view, and
                    // returning false declines the new window.
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && !TextUtils.isEmpty(result.getExtra())) {
                        view.loadUrl(result.getExtra());
                        return false;
                    }
                    // Otherwise a throwaway WebView takes the new window. Its first navigation is
                    // forwarded to the original view and stopped, so all content stays in one
                    // WebView.
                    WebView newWebView = new WebView(view.getContext());
                    newWebView.setWebViewClient(new WebViewClient() {
                        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                            view.loadUrl(url);
                            webView.stopLoading();
                        }

                        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                            view.loadUrl(url);
                            webView.stopLoading();
                            return true;
                        }
                    });
                    // Per the WebChromeClient contract, resultMsg carries a WebViewTransport.
                    // Sending it after setWebView completes the window creation.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
        }
    }
}
