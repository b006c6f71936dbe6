/*
 * Shows the user's account panel as a dialog: a native list of rows for account id, verification
 * state, phone binding, agreements and version. The same content area shows either a WebView for
 * agreement pages or a native text panel for masked verification details. setupViews sizes the
 * window, builds the WebView once, fills the rows from SdkConfig, wires the row clicks and starts
 * on the list. The flags subPageShown and fromSubPage record what is on screen, which decides how
 * the header back button and system back behave. dismiss tears the WebView down, and page scripts
 * can close the dialog through dialogDismiss.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds two kinds of sub-page in contentLayout: the WebView container from webViewHolder, and
 * nativeDetailContainer. Only one of them is made visible at a time, by openWebPage or
 * showNativeDetail.
 */
public class MineDialog extends BaseDialog<MineDialog> {

    /**
     * Kept for runOnUiThread in dialogDismiss and as the host for BindPhoneDialog.
     */
    private final Activity activity;

    /**
     * Created once by initWebView and set back to null in dismiss. Every use checks it for null
     * because WebView callbacks and clicks can arrive after dismiss.
     */
    private WebViewHolder webViewHolder;

    private RelativeLayout contentLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private RelativeLayout closeLayout;
    private RelativeLayout mineListContainer;
    private LinearLayout nativeDetailContainer;

    private TextView titleText;
    private TextView currentAccountValue;
    private TextView realNameValue;
    private TextView bindPhoneValue;
    private TextView versionValue;
    private TextView nativeMainText;
    private TextView nativeSubText;
    private TextView nativeExtraText;

    private RelativeLayout currentAccountItem;
    private RelativeLayout realNameItem;
    private RelativeLayout bindPhoneItem;
    private RelativeLayout userAgreementItem;
    private RelativeLayout privacyAgreementItem;
    private RelativeLayout childAgreementItem;
    private RelativeLayout sdkListAgreementItem;
    private RelativeLayout versionItem;

    private ImageView currentAccountExtraIcon;
    private ImageView realNameArrow;

    /**
     * True while any sub-page (web or native) is shown. onBackPressed reads it to choose between
     * returning to the list and closing the dialog.
     */
    private boolean subPageShown = false;
    /**
     * True only for web sub-pages. It lets the header back button walk the WebView history before
     * falling back to the list.
     */
    private boolean fromSubPage = false;
    /**
     * Set by openWebPage just before a load, and cleared by the next onPageFinished after it wipes
     * the history. This means back navigation cannot reach a previously opened agreement.
     */
    private boolean clearHistoryPending = false;

    public MineDialog(Activity activity) {
        super(activity, false);
        this.activity = activity;
    }

    @Override
    public View createView() {
        // Inflated with no parent, so the root's own layout params are not applied; the window
        // size is set later in setupViews.
        View root = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("wd_float_mine_dialog", context), null);

        contentLayout = root.findViewById(ResourceUtil.getViewId("rl_content", context));
        headerLayout = root.findViewById(ResourceUtil.getViewId("header_rl", context));
        backLayout = root.findViewById(ResourceUtil.getViewId("back_rl", context));
        closeLayout = root.findViewById(ResourceUtil.getViewId("close_rl", context));
        mineListContainer = root.findViewById(ResourceUtil.getViewId("mine_list_container", context));
        nativeDetailContainer = root.findViewById(ResourceUtil.getViewId("native_detail_container", context));

        titleText = root.findViewById(ResourceUtil.getViewId("title_tv", context));
        currentAccountItem = root.findViewById(ResourceUtil.getViewId("item_current_account", context));
        realNameItem = root.findViewById(ResourceUtil.getViewId("item_real_name", context));
        bindPhoneItem = root.findViewById(ResourceUtil.getViewId("item_bind_phone", context));
        userAgreementItem = root.findViewById(ResourceUtil.getViewId("item_user_agreement", context));
        privacyAgreementItem = root.findViewById(ResourceUtil.getViewId("item_privacy_agreement", context));
        childAgreementItem = root.findViewById(ResourceUtil.getViewId("item_child_agreement", context));
        sdkListAgreementItem = root.findViewById(ResourceUtil.getViewId("item_sdk_list_agreement", context));
        versionItem = root.findViewById(ResourceUtil.getViewId("item_version", context));

        currentAccountValue = root.findViewById(ResourceUtil.getViewId("tv_current_account_value", context));
        realNameValue = root.findViewById(ResourceUtil.getViewId("tv_real_name_value", context));
        bindPhoneValue = root.findViewById(ResourceUtil.getViewId("tv_bind_phone_value", context));
        versionValue = root.findViewById(ResourceUtil.getViewId("tv_version_value", context));
        nativeMainText = root.findViewById(ResourceUtil.getViewId("tv_native_main", context));
        nativeSubText = root.findViewById(ResourceUtil.getViewId("tv_native_sub", context));
        nativeExtraText = root.findViewById(ResourceUtil.getViewId("tv_native_extra", context));

        currentAccountExtraIcon = root.findViewById(ResourceUtil.getViewId("iv_current_account_extra", context));
        realNameArrow = root.findViewById(ResourceUtil.getViewId("iv_real_name_arrow", context));

        // Posts a named "show_mine" event on the default Bus, carrying the current user id, each
        // time the view is created.
        Map<String, Object> params = new HashMap<>();
        params.put("hoolai_id", SdkConfig.getUserId());
        Bus.getDefault().post(NamedParams.of("show_mine", params));
        return root;
    }

    @Override
    public void setupViews() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Sizes the window from the display size and the system-wide orientation. For example, a
        // 1080x2340 portrait screen gives a bottom sheet 1521 px tall (2340 × 0.65), while
        // 2340x1080 landscape gives a right-side panel 1170 px wide.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attrs.width = (int) (size.x * 0.5f);
            attrs.gravity = Gravity.RIGHT;
        } else {
            attrs.height = (int) (size.y * 0.65f);
            attrs.gravity = Gravity.BOTTOM;
        }
        attrs.dimAmount = 0.5f;
        getWindow().setAttributes(attrs);

        // The order matters: showMineList runs last so it can hide the WebView container that
        // initWebView has just added. refreshInfo runs before bindClickListeners so both read the
        // same SdkConfig state.
        initWebView();
        refreshInfo();
        bindClickListeners();
        showMineList();
    }

    private void initWebView() {
        // Guards against adding a second WebView container if setupViews runs again before
        // dismiss.
        if (webViewHolder != null) {
            return;
        }
        webViewHolder = new WebViewHolder(context);
        contentLayout.addView(webViewHolder.getContainer(),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container stays in the layout even when no WebView could be made. openWebPage then
        // returns early, so agreement rows do nothing.
        if (webViewHolder.getWebView() == null) {
            return;
        }
        // Renders at 200% scale with the page's viewport meta and overview fit turned off.
        webViewHolder.getWebView().setInitialScale(200);
        webViewHolder.getWebView().getSettings().setUseWideViewPort(false);
        webViewHolder.getWebView().getSettings().setLoadWithOverviewMode(false);
        webViewHolder.getWebView().getSettings().setJavaScriptEnabled(true);
        webViewHolder.setCallback(new WebViewHolder.WebViewCallback() {
            @Override
            public void onPageFinished() {
                if (webViewHolder != null && webViewHolder.getWebView() != null) {
                    // Clears the history only on the first finished load after openWebPage. Back
                    // navigation can then step within the current agreement but not into the one
                    // opened before.
                    if (clearHistoryPending) {
                        webViewHolder.getWebView().clearHistory();
                        clearHistoryPending = false;
                    }
                    // Make every link open in the same frame instead of a new window
                    webViewHolder.getWebView().loadUrl("javascript:(function(){var as=document.getElementsByTagName('a');for(var i=0;i<as.length;i++){as[i].setAttribute('target','_self');}})()");
                    // Reveals the WebView, which onPageStarted or openWebPage hid, only after the
                    // link targets have been rewritten.
                    webViewHolder.getWebView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted() {
                // Hides each page while it loads, so a half-rendered page or the previous page is
                // not shown.
                if (webViewHolder != null && webViewHolder.getWebView() != null) {
                    webViewHolder.getWebView().setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageError() {
            }
        });
        // The callback methods are empty. Only onCreateWindow is overridden, so pages that open
        // new windows stay inside this WebView.
        webViewHolder.getWebView().setWebChromeClient(new ChromeClientWrapper(context, new ChromeClientWrapper.ChromeClientCallback() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
            }

            @Override
            public void onCloseWindow(WebView window) {
            }
        }) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // When the hit test yields a URL (for example a tapped link), it is loaded in this
                // WebView. Returning false tells the WebView no window was created.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result != null && !TextUtils.isEmpty(result.getExtra())) {
                    view.loadUrl(result.getExtra());
                    return false;
                }
                // Hand out a throwaway WebView whose navigations are redirected into this one
                WebView dialogWebView = new WebView(view.getContext());
                dialogWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView popupView, String url, Bitmap favicon) {
                        view.loadUrl(url);
                        popupView.stopLoading();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView popupView, String url) {
                        view.loadUrl(url);
                        popupView.stopLoading();
                        return true;
                    }
                });
                // Completes the window request with the throwaway WebView, which is never attached
                // to any layout.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(dialogWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        // Exposes this dialog to page JavaScript as WDH5. Only methods marked
        // @JavascriptInterface, here dialogDismiss, are callable from the page.
        webViewHolder.getWebView().addJavascriptInterface(this, "WDH5");
    }

    private void bindClickListeners() {
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through web history only on a web sub-page that has somewhere to go
                // back to. In every other case, including the native detail page, it returns to
                // the list.
                if (fromSubPage && webViewHolder != null && webViewHolder.getWebView() != null && webViewHolder.getWebView().canGoBack()) {
                    webViewHolder.getWebView().goBack();
                    return;
                }
                showMineList();
            }
        });
        currentAccountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the row shows the "--" placeholder or nothing, so the
                // placeholder is never copied.
                String value = currentAccountValue == null ? "" : currentAccountValue.getText().toString().trim();
                if (TextUtils.isEmpty(value) || "--".equals(value)) {
                    return;
                }
                ClipboardUtil.copyText(value);
                ToastUtil.show(context, resolveString("wd_copy_success", "复制成功"));
            }
        });
        // A non-empty getIdCard() is treated as verified, matching refreshInfo. Only then does
        // the row open the masked detail.
        if (!TextUtils.isEmpty(SdkConfig.getIdCard())) {
            // This listener is chosen once, during setupViews. A verification made while the
            // dialog is open does not add it until the dialog is set up again.
            realNameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> eventParams = new HashMap<String, Object>();
                    eventParams.put("hoolai_id", SdkConfig.getUserId());
                    Bus.getDefault().post(NamedParams.of("realname_info", eventParams));
                    showNativeDetail(
                            resolveString("wd_mine_real_name", "实名信息"),
                            resolveString("wd_mine_verified", "已实名"),
                            maskName(SdkConfig.getRealName()),
                            maskAccount(SdkConfig.getIdCard()),
                            true
                    );
                }
            });
        } else {
            // Clears any listener from an earlier setup, so an unverified account's row does not
            // open the detail panel.
            realNameItem.setOnClickListener(null);
        }
        bindPhoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind flow opens only while getMobile() is empty, which is when the row shows
                // the unbound text. A successful bind closes the whole dialog.
                if (!TextUtils.isEmpty(SdkConfig.getMobile())) {
                    return;
                }
                BindPhoneDialog.show(activity, true, new BindPhoneDialog.BindPhoneCallback() {
                    @Override
                    public void onResult(boolean success, String phone) {
                        if (success) {
                            dismiss();
                        }
                    }

                    // Cancelling leaves the dialog on the list as it was.
                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // Each agreement row opens its SdkConfig URL in the embedded WebView. An empty URL shows
        // the sub-page header over a blank, hidden WebView.
        userAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(resolveString("wd_mine_user_agreement", "用户协议"), SdkConfig.getAgreementUrl());
            }
        });
        privacyAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(resolveString("wd_mine_privacy_agreement", "隐私协议"), SdkConfig.getPrivacyUrl());
            }
        });
        childAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(resolveString("wd_mine_child_agreement", "儿童隐私保护指引"), SdkConfig.getChildProtectionUrl());
            }
        });
        sdkListAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(resolveString("wd_mine_sdk_list_agreement", "第三方信息共享清单"), SdkConfig.getThirdPrivacyUrl());
            }
        });
        versionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Fills the rows from SdkConfig once; it is called only from setupViews. A missing user id
     * shows "--", which the copy handler also ignores.
     */
    private void refreshInfo() {
        currentAccountValue.setText(valueOrDefault(SdkConfig.getUserId(), "--"));
        realNameValue.setText(TextUtils.isEmpty(SdkConfig.getIdCard())
                ? resolveString("wd_mine_unverified", "未认证")
                : resolveString("wd_mine_verified", "已实名"));
        bindPhoneValue.setText(TextUtils.isEmpty(SdkConfig.getMobile())
                ? resolveString("wd_mine_unbound", "未绑定")
                : maskPhone(SdkConfig.getMobile()));
        // An empty SDK version is shown as "v1.0.0".
        versionValue.setText("v" + valueOrDefault(SdkConfig.getSdkVersion(), "1.0.0"));
        currentAccountExtraIcon.setVisibility(View.VISIBLE);

        // Uses the same non-empty getIdCard() test as the listener choice in bindClickListeners,
        // so the row state and its behaviour agree.
        boolean realNameVerified = !TextUtils.isEmpty(SdkConfig.getIdCard());
        realNameItem.setEnabled(realNameVerified);
        realNameItem.setClickable(realNameVerified);
        // INVISIBLE rather than GONE keeps the arrow's layout space when the account is
        // unverified.
        if (realNameArrow != null) {
            realNameArrow.setVisibility(realNameVerified ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Switches to the web sub-page before loading, so the header and back button show even if the
     * URL is empty.
     */
    private void openWebPage(String title, String url) {
        if (webViewHolder == null || webViewHolder.getWebView() == null) {
            return;
        }
        showSubPage(title, true);
        nativeDetailContainer.setVisibility(View.GONE);
        webViewHolder.getContainer().setVisibility(View.VISIBLE);
        webViewHolder.getContainer().bringToFront();
        // Stops any load still running from a previous page before the new URL starts.
        webViewHolder.getWebView().stopLoading();
        webViewHolder.getWebView().setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Must be set before loadUrl so that the onPageFinished for this load is the one that
        // clears history.
        clearHistoryPending = true;
        webViewHolder.loadUrl(url);
    }

    /**
     * Shows a native detail page with up to three lines. fromSubPage stays false here, so the
     * header back button goes straight back to the list.
     */
    private void showNativeDetail(String title, String mainText, String subText, String extraText, boolean highlightMain) {
        showSubPage(title, false);
        if (webViewHolder != null && webViewHolder.getContainer() != null) {
            webViewHolder.getContainer().setVisibility(View.GONE);
        }
        nativeDetailContainer.setVisibility(View.VISIBLE);
        nativeDetailContainer.bringToFront();
        nativeMainText.setText(valueOrDefault(mainText, "--"));
        // Highlighted text is opaque blue at 24 sp; otherwise it is opaque grey at 20 sp.
        nativeMainText.setTextColor(highlightMain ? 0xFF0B57B7 : 0xFF666666);
        nativeMainText.setTextSize(highlightMain ? 24f : 20f);
        // An empty sub or extra line is set to GONE, so the remaining lines close up instead of
        // leaving a gap.
        if (TextUtils.isEmpty(subText)) {
            nativeSubText.setVisibility(View.GONE);
        } else {
            nativeSubText.setVisibility(View.VISIBLE);
            nativeSubText.setText(subText);
        }
        if (TextUtils.isEmpty(extraText)) {
            nativeExtraText.setVisibility(View.GONE);
        } else {
            nativeExtraText.setVisibility(View.VISIBLE);
            nativeExtraText.setText(extraText);
        }
    }

    /**
     * Switches the header to back mode and hides the list. It does not choose between the web and
     * native containers; the caller does that.
     */
    private void showSubPage(String title, boolean isMineWebPage) {
        subPageShown = true;
        // Only the web variant enables history-aware back. The native detail has no history to
        // step through.
        fromSubPage = isMineWebPage;
        titleText.setText(title);
        headerLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.GONE);
        mineListContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the list state and clears both flags. The WebView is hidden but not stopped or
     * cleared, so it keeps its current page until the next openWebPage.
     */
    private void showMineList() {
        subPageShown = false;
        fromSubPage = false;
        titleText.setText(resolveString("wd_personal_core", "我的"));
        headerLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.VISIBLE);
        mineListContainer.setVisibility(View.VISIBLE);
        nativeDetailContainer.setVisibility(View.GONE);
        // Hiding contentLayout also hides whichever sub-page container is still set visible inside
        // it.
        contentLayout.setVisibility(View.GONE);
        if (webViewHolder != null && webViewHolder.getContainer() != null) {
            webViewHolder.getContainer().setVisibility(View.GONE);
        }
    }

    /**
     * Called by page scripts as WDH5.dialogDismiss(). JavaScript interface calls arrive on a
     * WebView background thread, so the dismiss is posted to the UI thread.
     */
    @JavascriptInterface
    public void dialogDismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Treats both null and "" as missing.
     */
    private String valueOrDefault(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * Hides the middle four of eleven consecutive digits, for example 13812345678 becomes
     * 138****5678. Strings of 7 to 10 digits do not match the pattern and are returned unchanged;
     * shorter or empty input falls back to valueOrDefault.
     */
    private String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return valueOrDefault(phone, "--");
        }
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    private String maskName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "--";
        }
        if (name.length() == 1) {
            return name;
        }
        // Keeps only the first character and always appends two stars, whatever the length, so
        // "abc" becomes "a**". A single character is shown unmasked.
        return name.substring(0, 1) + "**";
    }

    /**
     * Masks strings longer than 8 characters by keeping the first and last four. For example,
     * "ABCDEFGHIJKL" becomes "ABCD********IJKL". Strings of 8 or fewer characters are returned
     * whole, and empty input gives "--".
     */
    private String maskAccount(String account) {
        if (TextUtils.isEmpty(account) || account.length() <= 8) {
            return valueOrDefault(account, "--");
        }
        return account.substring(0, 4) + "********" + account.substring(account.length() - 4);
    }

    /**
     * Looks up a string resource by name and returns the given text when the id is 0 or the lookup
     * throws. The dialog then still shows labels if a resource is missing.
     */
    private String resolveString(String key, String fallback) {
        try {
            int id = ResourceUtil.getStringId(key, context);
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * Destroys the WebView after closing the window and sets the holder to null. Later callbacks
     * and clicks see null and do nothing, and a new setup would build a fresh WebView.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (webViewHolder != null) {
            webViewHolder.destroy();
            webViewHolder = null;
        }
    }

    /**
     * System back ignores web history: from any sub-page it returns straight to the list. The
     * header back button is the only control that steps back through pages.
     */
    @Override
    public void onBackPressed() {
        if (subPageShown) {
            showMineList();
        } else {
            dismiss();
        }
    }
}
