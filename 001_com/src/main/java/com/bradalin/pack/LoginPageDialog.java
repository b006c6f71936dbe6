/*
 * Full-screen dialog that the user cannot cancel, showing one login-flow page at a time inside
 * content_rl. Each switch method swaps a page view into contentLayout and then calls
 * resizeContent, which sizes the box from the screen's dp size, the orientation and the page's
 * measured height. The login and find-password pages are built once and reused. A page passed to
 * switchToPage replaces and releases the one before it. The switch methods also post a bus event
 * and update AppConfig.currentPage and previousPage, and dismiss releases each cached page.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

public class LoginPageDialog extends BaseDialog<LoginPageDialog> {

    /**
     * currentPage is the page now inside contentLayout. loginPage and findPasswordPage are created
     * on first need and reused. defaultPage holds the last page given to switchToPage.
     */
    private LoginBasePage currentPage, loginPage, defaultPage, findPasswordPage;
    private LoginManager callback;

    private Activity activity;
    private RelativeLayout contentLayout;

    /**
     * Handed to every LoginPanel this dialog builds.
     */
    private boolean startsWithPhone;

    public LoginPageDialog(Activity context, LoginManager callback, boolean startsWithPhone) {
        super(context, false, false);
        this.callback = callback;
        this.activity = context;
        this.startsWithPhone = startsWithPhone;
    }

    /**
     * 根据当前屏幕实际像素和横竖屏方向重新计算内容宽高，手动设置给 content
     * 避免多尺寸下出现留空等问题。
     */
    private void resizeContent() {
        // contentLayout is null until createView runs, so an earlier call does nothing.
        if (contentLayout == null || activity == null) {
            return;
        }
        Window w = getWindow();
        if (w == null) {
            return;
        }

        // 获取当前屏幕真实像素尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = w.getWindowManager();
        Point screenPx = new Point();
        wm.getDefaultDisplay().getSize(screenPx);
        int screenWidthPx = screenPx.x;
        int screenHeightPx = screenPx.y;

        // 换算成 dp
        wm.getDefaultDisplay().getMetrics(dm);
        float dpScale = dm.density;
        // Pixels become dp by dividing by density, with the cast truncating; e.g. 1080 px at
        // density 3.0 gives 360 dp.
        int screenWidthDp = (int) (screenWidthPx / dpScale);
        int screenHeightDp = (int) (screenHeightPx / dpScale);

        // 横屏为 1，竖屏为 0
        int landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;

        // 竖屏 / 横屏 的最大宽高（dp），并预留边距
        int maxWidthPortraitDp = Math.min(420, screenWidthDp - 48);
        int maxWidthLandscapeDp = Math.min(360, screenWidthDp - 80);
        int availableHeightPortraitDp = screenHeightDp - 40;
        int maxHeightPortraitDp = Math.min(460, availableHeightPortraitDp);
        int availableHeightLandscapeDp = screenHeightDp - 8;
        int maxHeightLandscapeDp = Math.min(440, availableHeightLandscapeDp);

        // 可用空间不足时退回整屏尺寸
        if (maxWidthPortraitDp < 0) maxWidthPortraitDp = screenWidthDp;
        if (maxWidthLandscapeDp < 0) maxWidthLandscapeDp = screenWidthDp;
        if (maxHeightPortraitDp < 0) maxHeightPortraitDp = screenHeightDp;
        if (maxHeightLandscapeDp < 0) maxHeightLandscapeDp = screenHeightDp;

        // 最终计算的宽高（dp）
        int finalWidthDp, finalHeightDp;
        // Landscape takes 42% of width and 96% of height: 780 x 360 dp gives 327 (327.6 truncated)
        // under cap 360, and 345 under cap min(440, 352) = 352. Portrait takes 86% and 45%: 360 dp
        // wide gives 309 under cap 312, and a 1200 dp tall screen asks for 540 but is capped at
        // 460.
        if (landscape == 1) {
            finalWidthDp = clampDp((int) (screenWidthDp * 0.42f), 0, maxWidthLandscapeDp);
            finalHeightDp = clampDp((int) (screenHeightDp * 0.96f), 0, maxHeightLandscapeDp);
        } else {
            finalWidthDp = clampDp((int) (screenWidthDp * 0.86f), 0, maxWidthPortraitDp);
            finalHeightDp = clampDp((int) (screenHeightDp * 0.45f), 0, maxHeightPortraitDp);
        }

        // 转成像素
        int widthPx = (int) (finalWidthDp * dpScale + 0.5f);
        int desiredHeightPx = (int) (finalHeightDp * dpScale + 0.5f);

        // 测量 contentLayout 子 View 的自然高度，以便根据内容高度动态调整容器高度（支持长内容滚动）
        int measuredContentHeightPx = 0;
        // Only child 0 is measured, which is the single page the switch methods add. Width is
        // exact and height is at most the desired box, so a short page reports less and the box
        // shrinks to fit it.
        if (contentLayout.getChildCount() > 0) {
            View child = contentLayout.getChildAt(0);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(desiredHeightPx, View.MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            measuredContentHeightPx = child.getMeasuredHeight();
        }

        // 限制最大高度不超过屏幕可用（保留少量 margin）
        int maxAllowedHeightPx = (int) ((landscape == 1 ? availableHeightLandscapeDp : availableHeightPortraitDp) * dpScale + 0.5f);
        // A measured height of 0, or no child, falls back to the desired height; either way the
        // ceiling caps the result.
        int finalHeightPx = measuredContentHeightPx > 0 ? Math.min(measuredContentHeightPx, maxAllowedHeightPx) : Math.min(desiredHeightPx, maxAllowedHeightPx);

        if (finalHeightPx < 0) finalHeightPx = Math.min(desiredHeightPx, maxAllowedHeightPx);

        // 设置 contentLayout 的 LayoutParams
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(widthPx, finalHeightPx);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            lp.width = widthPx;
            lp.height = finalHeightPx;
        }
        contentLayout.setLayoutParams(lp);
    }

    /**
     * The lower bound is tested first. Callers pass 0 and caps that are non-negative after the
     * fallbacks, so results fall in 0..upper.
     */
    private static int clampDp(int value, int lower, int upper) {
        if (value < lower) return lower;
        if (value > upper) return upper;
        return value;
    }

    public LoginManager getCallback() {
        return callback;
    }

    @Override
    public View createView() {
        // Layout and view are found by name through ResourceUtil. contentLayout must be set here,
        // because setupViews and every switch method add pages to it.
        View rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_login_main_dialog", context), null);
        contentLayout = rootView.findViewById(ResourceUtil.getViewId("content_rl", context));
        return rootView;
    }

    @Override
    public void setupViews() {
        // The attributes below are applied after this call, so they win wherever both set the same
        // field.
        DialogUtils.fitDialogToScreen(this, activity);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window fills the screen with a 50% dim; the visible box is contentLayout, which
            // resizeContent sizes.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            lp.x = 0;
            lp.y = 0;
            lp.dimAmount = 0.5f;

            // Cutout mode exists from API 28; NEVER keeps the window clear of a display cutout.
            if (Build.VERSION.SDK_INT >= 28) {

                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            window.setAttributes(lp);
        }
        // Neither the back key nor an outside touch closes the dialog; it goes away only through
        // dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The first page is the login panel, cached as loginPage so switchToLoginView can show it
        // again.
        currentPage = loginPage = new LoginPanel(this, activity, startsWithPhone).initLayout();
        // Clearing first leaves exactly one child, which resizeContent relies on when it measures
        // child 0.
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentLayout.addView(currentPage.getRootView(), params);

        // Resizing after addView lets the measurement see the new page.
        resizeContent();
    }

    public void switchToLoginView() {

        // previousPage chooses the form to restore. account_login_view brings back the account
        // form; any other value brings back the phone-code form.
        if (AppConfig.previousPage.equals("account_login_view")) {
            Map<String, Object> errinfo = new HashMap<String, Object>();
            Bus.getDefault().post(NamedParams.of("show_username", errinfo));
            AppConfig.currentPage = "account_login_view";
        } else {
            Map<String, Object> errinfo = new HashMap<String, Object>();
            Bus.getDefault().post(NamedParams.of("show_phonecode", errinfo));
            AppConfig.currentPage = "phone_login_view";

        }

        // Built only on first need; otherwise the same panel, with its state, is shown again.
        if (loginPage == null) {
            loginPage = new LoginPanel(this, activity, startsWithPhone).initLayout();
        }
        currentPage = loginPage;
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentLayout.addView(currentPage.getRootView(), params);

        resizeContent();
    }

    /** Shows a register page (opened from the login page) in the dialog. */
    public void switchToPage(LoginBasePage page) {
        // The page this method showed last is released before it is dropped. The new page then
        // belongs to the dialog and is released on the next switch or on dismiss.
        if (defaultPage != null) {
            defaultPage.release();
        }
        currentPage = defaultPage = page;
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentLayout.addView(currentPage.getRootView(), params);

        resizeContent();
    }

    public void switchToFindPassword() {
        Map<String, Object> errinfo = new HashMap<String, Object>();
        Bus.getDefault().post(NamedParams.of("show_find_password", errinfo));
        // previousPage must take currentPage before the overwrite, or switchToLoginView could not
        // tell which login form to return to.
        AppConfig.previousPage = AppConfig.currentPage;
        AppConfig.currentPage = "find_password_view";

        if (findPasswordPage == null) {
            findPasswordPage = new FindPasswordPage(this, activity).initLayout();
        }

        currentPage = findPasswordPage;
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentLayout.addView(currentPage.getRootView(), params);

        resizeContent();
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed first, then each cached page is released; the fields keep their
        // references.
        super.dismiss();

        if (loginPage != null) {
            loginPage.release();
        }

        if (defaultPage != null) {
            defaultPage.release();
        }

        if (findPasswordPage != null) {
            findPasswordPage.release();
        }

    }

}
