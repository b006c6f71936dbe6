/*
 * Provides the shared frame for a login page: initLayout inflates a base layout holding a content
 * area and a loading overlay, builds the agreement text with clickable terms, asks the subclass
 * for its view through createContentView, and then calls initContent. Methods return this cast to
 * T so a subclass can chain calls. showLoading and hideLoading toggle the overlay, and
 * onLoadingDone also notifies the container's callback. The agreement checkbox state lives in
 * SdkConfig. initLayout must run before showContent, showLoading, hideLoading or release, because
 * those use views it assigns.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradalin.gamesdk.framework.view.loading.AVLoadingIndicatorView;

/**
 * 登录窗口的基本页面，负责加载，展示布局
 */
public abstract class LoginBasePage<T> {
    public Context context;
    public Activity activity;
    /**
     * The terms dialog currently open; each showDialog call replaces it.
     */
    private PrivacyPolicyDialog dialog;
    /**
     * Default handler for every terms dialog; both callbacks do nothing. The clickable spans read
     * this field when clicked, so a subclass can replace it at any time before a term is tapped.
     */
    public PrivacyPolicyDialog.PrivacyCallback dialogListener = new PrivacyPolicyDialog.PrivacyCallback() {
        @Override
        public void onDecline() {
        }

        @Override
        public void onAccept() {

        }
    };

    public LoginPageDialog container;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;
    private AVLoadingIndicatorView loadingIndicator;

    private View contentView;
    private View rootView;
    public ServiceDialog serviceDialog;

    /**
     * Built in initLayout, so it is null before that call.
     */
    public SpannableStringBuilder agreementText;

    /**
     * The context comes from the container dialog, while the activity is kept separately to own
     * the dialogs opened by showDialog.
     */
    public LoginBasePage(LoginPageDialog container, Activity activity) {
        this.container = container;
        this.context = container.getContext();
        this.activity = activity;

    }


    public abstract View createContentView();

    public abstract void initContent();

    /**
     * Hides the overlay and reruns initContent on the existing views; nothing is inflated again.
     */
    public T showContent() {
        loadingLayout.setVisibility(View.GONE);
        initContent();
        return (T) this;
    }

    public T initLayout() {
        // Inflated with a null parent, so the caller attaches getRootView() itself.
        rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_login_base_layout", context), null);
        contentLayout = rootView.findViewById(ResourceUtil.getViewId("content_rl", context));
        loadingLayout = rootView.findViewById(ResourceUtil.getViewId("loading_rl", context));
        loadingIndicator = rootView.findViewById(ResourceUtil.getViewId("loading_avi", context));
        // The indicator is started here while its layer stays hidden, so showLoading only needs to
        // make the layer visible.
        loadingIndicator.setIndicatorColor(Color.parseColor("#C2C2C2"));
        loadingIndicator.show();
        loadingLayout.setVisibility(View.GONE);
        // swallow touches so the content below the loading layer cannot be used
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Only the plain string is kept, so any styling in the resource is dropped before the link
        // spans are added.
        CharSequence agreementFullText = AppContext.getContext().getResources().getText(ResourceUtil.getStringId("wd_user_service_agreement", context));
        agreementText = new SpannableStringBuilder(agreementFullText.toString());
        int keyWordTextColor = context.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", context));
        // The two arrays are parallel: keyword i opens URL i. Only the first occurrence of each
        // keyword gets a span, and a keyword absent from the text is skipped. For example, if
        // "隐私政策" starts at index 10, the span covers 10 to 14.
        String[] termKeyWords = new String[]{"用户服务协议", "隐私政策", "儿童隐私保护指引", "第三方信息共享清单"};
        String[] termInfo = new String[]{SdkConfig.getAgreementUrl(), SdkConfig.getPrivacyUrl(), SdkConfig.getChildProtectionUrl(), SdkConfig.getThirdPrivacyUrl()};
        String agreementTextOriginal = agreementFullText.toString();
        for (int i = 0; i < termKeyWords.length; i++) {
            final String agreementTitle = termKeyWords[i];
            final String agreementUrl = termInfo[i];
            int startIndex = agreementTextOriginal.indexOf(agreementTitle);
            if (startIndex >= 0) {
                int endIndex = startIndex + agreementTitle.length();

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        showDialog(agreementTitle, agreementUrl, dialogListener);
                    }

                    // Draws the link in the wd_login_blue colour and removes the default
                    // underline.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(keyWordTextColor);
                        ds.setUnderlineText(false);
                    }

                };
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
                agreementText.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


        }

        // The subclass view is created only after agreementText exists, so it can use that text;
        // initContent runs once the view is attached.
        contentView = createContentView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(contentView, layoutParams);

        initContent();
        return (T) this;
    }

    public void onLoadingDone() {
        hideLoading();
        container.getCallback().onLoaded();
    }

    /**
     * Drops the view and context references while keeping activity, container and dialog;
     * showToast and initLayout read context, so the page should not be used again afterwards.
     */
    public T release() {
        loadingLayout.setVisibility(View.GONE);
        contentView = null;
        rootView = null;
        context = null;
        return (T) this;
    }

    public boolean isAgreed() {
        return SdkConfig.isLoginAgreementChecked();
    }

    public View getRootView() {
        return rootView;
    }

    public void hideLoading() {
        loadingIndicator.hide();
        loadingLayout.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    public void showToast(String msg) {
        ToastUtil.show(context, msg);
    }

    /**
     * Only one terms dialog is open at a time: an open one is dismissed before a new one is built
     * for the clicked title and URL.
     */
    public void showDialog(String title, String url, PrivacyPolicyDialog.PrivacyCallback listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;
        dialog = new PrivacyPolicyDialog(activity, title, url, listener);
        dialog.setEnterAnimation(new FadeSlideUpAnimation())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }

    /**
     * Persists the state globally in SdkConfig, so every page reads the same value through
     * isAgreed.
     */
    public void setAgreed(boolean agreed) {
        SdkConfig.setLoginAgreementChecked(agreed);
    }
}
