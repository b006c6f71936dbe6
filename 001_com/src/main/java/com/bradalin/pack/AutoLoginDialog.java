/*
 * Shows a non-cancelable bar with the saved account's display name and a spinner while a token
 * login for that account runs. The constructor posts the auto_login event, and setupViews binds
 * the views and sends the request. onAttachedToWindow then moves the window and its layouts to the
 * top of the screen. Results are held back until at least LOGIN_DELAY_MS after the request and
 * then handed to LoginManager. The switch-account button skips this by setting cancelled and
 * closing the dialog.
 */
package com.bradalin.pack;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.view.loading.AVLoadingIndicatorView;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginDialog extends BaseDialog<AutoLoginDialog> {
    /**
     * Minimum time the bar stays up before a login result is applied.
     */
    private static final int LOGIN_DELAY_MS = 2000;

    public interface OnSwitchAccountListener {
        void onSwitchAccount();
    }

    private LoginManager accountHelper = null;
    private LoginAccount loginInfo;
    private OnSwitchAccountListener callback;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView switchAccountButton;
    private TextView userNameView;
    /**
     * Bound to the main looper, so delayed result handling runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when the request is sent and used to shorten the result delay by the time the network
     * took.
     */
    private long startTime = 0;
    private LinearLayout autoLoginBar;
    /**
     * Set only by the switch button. Posted result runnables check it and do nothing once it is
     * true.
     */
    private boolean cancelled = false;

    /**
     * info is dereferenced at once for the event's user id, so it cannot be null.
     */
    public AutoLoginDialog(Context context, LoginManager accountHelper, LoginAccount info, OnSwitchAccountListener callback) {
        super(context, false);
        this.accountHelper = accountHelper;
        this.loginInfo = info;
        this.callback = callback;

        Map<String, Object> params = new HashMap<>();
        params.put("hoolai_id", info.getUserId());
        Bus.getDefault().post(NamedParams.of("auto_login", params));
    }

    /**
     * True only for exactly eleven digits starting with 1 after trimming, such as "10000000000".
     * Null or empty input gives false.
     */
    private boolean isPhoneNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String normalized = value.trim();
        return normalized.matches("^1\\d{10}$");
    }

    /**
     * Values over 7 characters keep their first 3 and last 4, so "10000000000" becomes
     * "100****0000". Values of 5 to 7 keep their first 1 and last 2, and 4 or fewer are returned
     * whole. Here it is only called with phone numbers, so only the first case is reached.
     */
    private String maskAccount(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String normalized = value.trim();
        if (normalized.length() <= 4) {
            return normalized;
        }
        if (normalized.length() <= 7) {
            return normalized.substring(0, 1)
                    + "****"
                    + normalized.substring(normalized.length() - 2);
        }
        return normalized.substring(0, 3)
                + "****"
                + normalized.substring(normalized.length() - 4);
    }

    // Phone numbers are shown masked; otherwise the user id is shown with a prefix by login type
    private String getDisplayName(int loginType, String userName, String userId) {
        if (isPhoneNumber(userName)) {
            return maskAccount(userName);
        }
        // Without a user id the raw name is shown, or an empty string when the name is also null
        // or empty.
        if (TextUtils.isEmpty(userId)) {
            return TextUtils.isEmpty(userName) ? "" : userName;
        }
        // Login type 7 gets its own prefix, and every other type uses the second prefix.
        if (loginType == 7) {
            return "TAP-" + userId;
        }
        return "WANDA-" + userId;
    }

    @Override
    public View createView() {
        // Layout and views are found by resource name through ResourceUtil.
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_auto_login_dialog", context), null);
        switchAccountButton = v.findViewById(ResourceUtil.getViewId("switch_account_btn", context));
        userNameView = v.findViewById(ResourceUtil.getViewId("user_name_tv", context));
        autoLoginBar = v.findViewById(ResourceUtil.getViewId("auto_login_bar", context));
        loadingIndicator = v.findViewById(ResourceUtil.getViewId("loading_avi", context));
        return v;
    }

    @Override
    public void setupViews() {
        // Neither back nor outside taps close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        applyRoundedBackground();
        applyTopMargin();

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback the button does nothing: the dialog stays up and the login
                // continues.
                if (null != callback) {
                    callback.onSwitchAccount();
                    cancelled = true;
                    AutoLoginDialog.this.dismiss();
                }
            }
        });

        userNameView.setText(getDisplayName(
                loginInfo.getLoginType(), loginInfo.getUserName(), loginInfo.getUserId()));

        loadingIndicator.setIndicatorColor(Color.WHITE);
        loadingIndicator.show();

        // Sent from setupViews, so the minimum-display window starts when the views are bound.
        requestAutoLogin();
    }

    private void applyRoundedBackground() {
        if (autoLoginBar == null) {
            return;
        }
        // The fill colour is set now, but the corner radius waits for a posted runnable because
        // the bar's height is zero until layout. Half the height gives fully round ends, so an 80
        // px bar gets a 40 px radius.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0xCC000000);
        autoLoginBar.setBackground(gd);

        autoLoginBar.post(new Runnable() {
            @Override
            public void run() {
                // Skipped if the background has since been replaced by another drawable type.
                if (autoLoginBar.getBackground() instanceof GradientDrawable) {
                    GradientDrawable drawable = (GradientDrawable) autoLoginBar.getBackground();
                    drawable.setCornerRadius(autoLoginBar.getHeight() * 0.5f);
                }
            }
        });
    }

    /**
     * Runs from setupViews and again once attached. setLayoutParams is skipped when the margin
     * already matches, avoiding an extra layout pass.
     */
    private void applyTopMargin() {
        if (autoLoginBar == null || switchAccountButton == null) {
            return;
        }

        // The offset is the status bar height plus 10 dp in portrait or 6 dp in landscape. For
        // example, a 72 px status bar and a dp2px(10) of 30 px give 102 px.
        float baseDp = 10.0f;
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            baseDp = 6.0f;
        }

        int topPx = getStatusBarHeight() + DensityUtil.dp2px(baseDp);
        ViewGroup.LayoutParams lp = autoLoginBar.getLayoutParams();
        // Only margin-capable params are changed, and other types leave the bar where the layout
        // puts it.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            if (mp.topMargin != topPx) {
                mp.topMargin = topPx;
                autoLoginBar.setLayoutParams(mp);
            }
        }
    }

    /**
     * Pins the dialog window to the top centre, and is skipped when there is no window.
     */
    private void setWindowGravityTop() {
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlp);
    }

    /**
     * Stretches the base dialog's root views to the full window and top-aligns the root and
     * content layouts, so the bar sits at the top instead of the centre. Null views and null
     * params are skipped.
     */
    private void fillParentLayouts() {
        if (rootLayout != null) {
            ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rootLayout.setLayoutParams(lp);
            }
            rootLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rootView.setLayoutParams(lp);
            }
        }
        if (contentLayout != null) {
            contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when the lookup
     * fails, leaving only the dp offset.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setWindowGravityTop();
        fillParentLayouts();
        applyTopMargin();
    }

    private void requestAutoLogin() {
        // The request carries credentials encrypted by LoginManager plus the stored token.
        startTime = System.currentTimeMillis();
        TokenLoginRequest request = new TokenLoginRequest(LoginManager.encryptVnameCredentials(loginInfo.getUserName(), loginInfo.getUserRealName()),loginInfo.getUserToken());
        // Both result paths wait LOGIN_DELAY_MS minus the elapsed time. A reply after 500 ms waits
        // 1500 ms more, while a reply after 2500 ms gives a negative delay, so the runnable runs
        // without waiting.
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(final ApiResponse response) {
                // Keeps the loading bar visible for at least LOGIN_DELAY_MS
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        // A stored login type of 0 or below falls back to 1 before the response is
                        // handed on with the stored password.
                        int type = 1;
                        if (loginInfo.getLoginType() > 0) {
                            type = loginInfo.getLoginType();
                        }
                        accountHelper.handleLoginResponse(1,
                                response.data,
                                loginInfo.getUserPwd(),
                                type);
                    }
                }, LOGIN_DELAY_MS - (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cause) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(final Throwable ex, boolean isCallbackError) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        // The failure is reported to LoginManager and the current user is set to
                        // null.
                        accountHelper.handleLoginError(1, ex);
                        UserAccountHelper.setCurrentUser(null);
                    }
                }, LOGIN_DELAY_MS - (System.currentTimeMillis() - startTime));
            }
        });
    }
}
