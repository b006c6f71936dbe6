/*
 * Builds a floating account menu with six item rows, where each row opens another dialog or runs
 * an action and then closes the menu. createView inflates the layout, caches the six row
 * containers and posts a "show_menu" bus event with the current user id. setupViews turns off the
 * background dim, refills the rows, attaches click handlers and then places the window. The anchor
 * settings take precedence over the gravity-and-offset settings. Both setAnchor and setPosition
 * only store values, so they take effect only if called before setupViews reads them.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

public class BallMenuDialog extends BaseDialog<BallMenuDialog> {
    /**
     * Set in createView and measured in setupViews to find the content height. The anchor branch
     * is skipped while it is still null.
     */
    private View rootView;

    /**
     * Row containers looked up by resource name in createView. Any of them stays null if its id is
     * not found in the layout.
     */
    private LinearLayout noticeLayout;
    private LinearLayout serviceLayout;
    private LinearLayout mineLayout;
    private LinearLayout passwordLayout;
    private LinearLayout bindLayout;
    private LinearLayout logoutLayout;

    /**
     * The last child dialog opened from each row. It is kept so that a later click can dismiss it
     * if it is still showing before a fresh one is created.
     */
    private MineDialog personalDialog;
    private ServiceDialog serviceDialog;
    private ChangeBindDialog bindDialog;
    private ResetPasswordDialog passwordDialog;

    /**
     * Used by setupViews only when no anchor is set. The gravity default of CENTER applies only
     * after setPosition has set hasPosition.
     */
    private boolean hasPosition = false;
    private int gravity = Gravity.CENTER;
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Anchor bounds in pixels, filled in by setAnchor. anchorTop is the preferred top edge, and
     * anchorBottomMargin and anchorBottom bound the vertical space the menu may use.
     */
    private boolean hasAnchor = false;
    private int anchorGravity = Gravity.LEFT | Gravity.TOP;
    private int anchorTop = 0;
    private int anchorBottomMargin = 0;
    private int anchorBottom = 0;
    private int anchorWidth = 0;

    public BallMenuDialog(Context context) {
        super(context, true);
    }

    /**
     * Stores a window gravity and pixel offsets. setupViews adds a 10 dp inset to both offsets,
     * for example offsetX 20 with a 30 px inset gives lp.x of 50.
     */
    public BallMenuDialog setPosition(int gravity, int offsetX, int offsetY) {
        this.hasPosition = true;
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    /**
     * Anchors the dialog window with the given gravity inside the vertical bounds [bottomMargin, bottom].
     * The top is clamped so that the measured content stays within those bounds.
     */
    public BallMenuDialog setAnchor(int gravity, int top, int bottomMargin, int bottom, int width) {
        // Negative top and margin are raised to 0, and bottom is never below bottomMargin. A width
        // of 0 or less makes setupViews measure against the display width.
        this.hasAnchor = true;
        this.anchorGravity = gravity;
        this.anchorTop = Math.max(0, top);
        this.anchorBottomMargin = Math.max(0, bottomMargin);
        this.anchorBottom = Math.max(this.anchorBottomMargin, bottom);
        this.anchorWidth = width;
        return this;
    }

    @Override
    public View createView() {
        // Layout and view ids are resolved from resource names at run time, so a renamed resource
        // yields no view rather than a compile error.
        int layoutId = ResourceUtil.getLayoutId("wd_float_menu_dialog", context);
        rootView = LayoutInflater.from(context).inflate(layoutId, null);

        int myViewId = ResourceUtil.getViewId("ll_my", context);
        mineLayout = rootView.findViewById(myViewId);

        int passwordViewId = ResourceUtil.getViewId("ll_password", context);
        passwordLayout = rootView.findViewById(passwordViewId);

        int bindViewId = ResourceUtil.getViewId("ll_bind", context);
        bindLayout = rootView.findViewById(bindViewId);

        int logoutViewId = ResourceUtil.getViewId("ll_logout", context);
        logoutLayout = rootView.findViewById(logoutViewId);

        int serviceViewId = ResourceUtil.getViewId("ll_service", context);
        serviceLayout = rootView.findViewById(serviceViewId);

        int noticeViewId = ResourceUtil.getViewId("ll_notice", context);
        noticeLayout = rootView.findViewById(noticeViewId);

        Map<String, Object> args = new HashMap<>();
        args.put("hoolai_id", SdkConfig.getUserId());
        // Posted each time the view is built, before the dialog is shown, carrying the id that
        // SdkConfig reports at that moment.
        Bus.getDefault().post(NamedParams.of("show_menu", args));
        return rootView;
    }

    @Override
    public void setupViews() {
        WindowManager wm = this.getWindow().getWindowManager();
        Display defaultDisplay = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point point = new Point();
        defaultDisplay.getSize(point);

        // Disable background dim
        params.dimAmount = 0f;
        // The dim change is written back at once. The positioning branches below fetch the
        // attributes again and write them back a second time.
        getWindow().setAttributes(params);

        // Populate menu items
        addMenuItems();

        bindClickListeners();

        // Example with a 30 px inset, margin 0, bottom 1000, top 900 and content 300: minTop 30,
        // maxBottom 970, available 70 < 300, so the top becomes 670 and 670 + 300 = 970 passes the
        // later checks.
        if (hasAnchor && rootView != null) {
            // Desired horizontal inset from the anchored side
            int inset = DensityUtil.dp2px(10.0F);
            // Measure content to position it within the bounds
            int targetWidth = anchorWidth > 0 ? anchorWidth : point.x;
            // When bottom equals bottomMargin, which setAnchor allows, there is no usable band, so
            // the measure limit falls back to the display height.
            int maxAvailableHeight = anchorBottom > anchorBottomMargin ? (anchorBottom - anchorBottomMargin) : point.y;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(maxAvailableHeight, View.MeasureSpec.AT_MOST);
            rootView.measure(widthSpec, heightSpec);
            int contentHeight = rootView.getMeasuredHeight();

            // Start from anchorTop; if content would overflow, end it at maxBottom instead
            int minTop = anchorBottomMargin + inset;
            int maxBottom = anchorBottom - inset;
            int availableHeight = maxBottom - anchorTop;
            // A content height of 0 counts as fitting, so the preferred anchorTop is kept
            // unchanged.
            boolean overflows = contentHeight > 0 && availableHeight < contentHeight;
            int computedTop;
            if (overflows) {
                computedTop = maxBottom - contentHeight;
            } else {
                computedTop = anchorTop;
            }
            // The second clamp pair handles content taller than the band. For example, 1200 px
            // content with maxBottom 970 gives -230, is raised to 30, pulled back to -230 by the
            // bottom check and finally raised to 30 again, so the top edge wins.
            if (computedTop < minTop) {
                computedTop = minTop;
            }
            if (contentHeight > 0 && (computedTop + contentHeight) > maxBottom) {
                computedTop = maxBottom - contentHeight;
            }
            if (computedTop < minTop) {
                computedTop = minTop;
            }

            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // With a left or right gravity, lp.x is the distance from that edge, so the menu sits
            // 10 dp plus any cutout inset in from the anchored side.
            window.setGravity(anchorGravity);
            int cutout = getCutoutInset(window, anchorGravity);
            lp.x = inset + cutout;
            // lp.y is taken as measured from the top, which holds for the default LEFT | TOP
            // gravity. A gravity without TOP interprets this value differently.
            lp.y = computedTop;
            window.setAttributes(lp);
        } else if (hasPosition) {
            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(gravity);
            int inset = DensityUtil.dp2px(10.0F);
            lp.x = inset + offsetX;
            lp.y = inset + offsetY;
            window.setAttributes(lp);
        }
    }

    /**
     * Returns the display cutout safe inset on the side the gravity points to, or 0 if there is none.
     */
    private int getCutoutInset(Window window, int gravity) {
        // Each early return yields 0. This covers releases before Android P, which lack the cutout
        // API, and a decor view not yet attached, whose root insets are null.
        if (window == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return 0;
        }
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // RIGHT is tested first, so a gravity holding both bits, such as FILL_HORIZONTAL, gets the
        // right inset. START and END contain the LEFT and RIGHT bits and are treated as left and
        // right, while CENTER_HORIZONTAL returns 0.
        boolean toRight = (gravity & Gravity.RIGHT) == Gravity.RIGHT;
        boolean toLeft = (gravity & Gravity.LEFT) == Gravity.LEFT;
        if (toRight) {
            return Math.max(0, cutout.getSafeInsetRight());
        }
        if (toLeft) {
            return Math.max(0, cutout.getSafeInsetLeft());
        }
        return 0;
    }

    /**
     * Clearing first keeps repeated setupViews calls from stacking duplicate items. The add
     * calls that follow still need every layout to be non-null.
     */
    private void addMenuItems() {
        if (mineLayout != null) {
            mineLayout.removeAllViews();
        }
        if (passwordLayout != null) {
            passwordLayout.removeAllViews();
        }
        if (bindLayout != null) {
            bindLayout.removeAllViews();
        }
        if (logoutLayout != null) {
            logoutLayout.removeAllViews();
        }
        if (serviceLayout != null) {
            serviceLayout.removeAllViews();
        }
        if (noticeLayout != null) {
            noticeLayout.removeAllViews();
        }
        // The first four rows use addMenuItem and the notice and service rows use addItemView.
        // Both inflate the same item layout with a wrap-content size.
        addMenuItem(mineLayout, context.getString(ResourceUtil.getStringId("wd_personal_core", context)), "wd_float_account");
        addMenuItem(logoutLayout, context.getString(ResourceUtil.getStringId("wd_change_account", context)), "wd_mine_menu_switch");
        addMenuItem(bindLayout, context.getString(ResourceUtil.getStringId("wd_unbind_phone", context)), "wd_float_icon_unbind");
        addMenuItem(passwordLayout, context.getString(ResourceUtil.getStringId("wd_forget_pwd", context)), "wd_float_reset_pwd");
        addItemView(noticeLayout, context.getString(ResourceUtil.getStringId("wd_notice", context)), "wd_float_icon_notice");
        addItemView(serviceLayout, context.getString(ResourceUtil.getStringId("wd_service", context)), "wd_float_kf");
    }

    /**
     * Each handler dereferences its row directly, so this must run after createView has found all
     * six rows. Every handler reads orientation at click time, using a bounce-in with fade-out in
     * landscape and slide animations otherwise.
     */
    private void bindClickListeners() {
        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A context that is not an Activity makes the cast throw. The exception is caught
                // and printed, and the menu is still dismissed below.
                try {
                    if (personalDialog != null && personalDialog.isShowing()) {
                        personalDialog.dismiss();
                    }

                    // The new dialog replaces the reference whether or not the old one was
                    // showing.
                    personalDialog = null;
                    personalDialog = new MineDialog((Activity) context);
                    if (BallMenuDialog.this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        personalDialog
                                .setEnterAnimation(new BounceInAnimator())
                                .setExitAnimation(new FadeOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    } else {
                        personalDialog
                                .setEnterAnimation(new FadeSlideUpAnimation())
                                .setExitAnimation(new SlideDownOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and failure, so the menu always closes after this row is
                // tapped.
                BallMenuDialog.this.dismiss();
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu stays open while the confirmation is shown. Only the confirm path
                // closes it, and cancel does nothing, leaving the menu on screen.
                ToastUtil.showDialog(BallMenuDialog.this.context, false, "确定切换账号", "取消", "确定", new ConfirmCallbacks.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Map<String, Object> args = new HashMap<>();
                        // The user id is read at confirm time, not when the menu was built, so it
                        // reflects any change in between.
                        args.put("hoolai_id", SdkConfig.getUserId());
                        // The switch event is posted before the LogoutEvent, and both are
                        // posted before the menu closes.
                        Bus.getDefault().post(NamedParams.of("switch_current_account", args));
                        Bus.getDefault().post(new LogoutEvent());
                        BallMenuDialog.this.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        bindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no bound phone, a toast is shown and the return skips the dismiss at the
                    // end, so the menu stays open.
                    if (TextUtils.isEmpty(SdkConfig.getMobile())) {
                        ToastUtil.show(BallMenuDialog.this.context, "未绑定手机号");
                        return;
                    }
                    // Reached only when a mobile number is present. The replace-then-show steps
                    // match the personal row.
                    if (bindDialog != null && bindDialog.isShowing()) {
                        bindDialog.dismiss();
                    }
                    bindDialog = null;
                    bindDialog = new ChangeBindDialog((Activity) context);
                    if (BallMenuDialog.this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        bindDialog
                                .setEnterAnimation(new BounceInAnimator())
                                .setExitAnimation(new FadeOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    } else {
                        bindDialog
                                .setEnterAnimation(new FadeSlideUpAnimation())
                                .setExitAnimation(new SlideDownOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Skipped by the early return for a missing phone but reached after a caught
                // exception.
                BallMenuDialog.this.dismiss();
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same guard as the bind item: no bound phone keeps the menu open.
                    if (TextUtils.isEmpty(SdkConfig.getMobile())) {
                        ToastUtil.show(BallMenuDialog.this.context, "未绑定手机号");
                        return;
                    }
                    // Same dismiss, replace and show steps as the bind row, using the
                    // reset-password dialog.
                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    passwordDialog = null;
                    passwordDialog = new ResetPasswordDialog((Activity) context);
                    if (BallMenuDialog.this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        passwordDialog
                                .setEnterAnimation(new BounceInAnimator())
                                .setExitAnimation(new FadeOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    } else {
                        passwordDialog
                                .setEnterAnimation(new FadeSlideUpAnimation())
                                .setExitAnimation(new SlideDownOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BallMenuDialog.this.dismiss();
            }
        });

        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read once for the check and again for the call. An empty or null
                // value shows a toast and logs a warning instead of opening the notice.
                if (!TextUtils.isEmpty(SdkConfig.getAnnouncementUrl())) {
                    ToastUtil.showNotice((Activity) BallMenuDialog.this.context, SdkConfig.getAnnouncementUrl(), new NoticeDialog.FinishListener() {
                        @Override
                        public void onFinish() {
                            SdkServiceImpl.LOG.info("用户已关闭公告弹窗!");
                        }
                    });
                } else {
                    ToastUtil.show(BallMenuDialog.this.context, "暂时没有公告");
                    SdkServiceImpl.LOG.warn("暂时没有公告");
                }
                // Runs on both branches, so the menu closes whether or not a notice exists.
                BallMenuDialog.this.dismiss();
            }
        });

        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (serviceDialog != null && serviceDialog.isShowing()) {
                        serviceDialog.dismiss();
                    }
                    serviceDialog = null;
                    // Unlike the other child dialogs, this one receives the context without an
                    // Activity cast, so a non-Activity context does not throw here.
                    serviceDialog = new ServiceDialog(context);
                    if (BallMenuDialog.this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        serviceDialog
                                .setEnterAnimation(new BounceInAnimator())
                                .setExitAnimation(new FadeOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    } else {
                        serviceDialog
                                .setEnterAnimation(new FadeSlideUpAnimation())
                                .setExitAnimation(new SlideDownOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success or a caught exception, matching the other rows.
                BallMenuDialog.this.dismiss();
            }
        });
    }

    /**
     * Inflates without a parent, so the explicit wrap-content params are set before the item is
     * added to the parent. Throws if the item layout lacks either the image or the text view.
     */
    private void addMenuItem(LinearLayout parent, String label, String iconName) {
        View item = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_float_menu_item", context), null);
        ImageView iv = item.findViewById(ResourceUtil.getViewId("iv_item_img", context));
        TextView tv = item.findViewById(ResourceUtil.getViewId("tv_item_txt", context));
        iv.setImageResource(ResourceUtil.getDrawableId(iconName, context));
        tv.setText(label);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lp);
        parent.addView(item);
    }

    /**
     * Produces the same item as addMenuItem: one inflated row with an icon and label, appended at
     * the end of the parent.
     */
    private void addItemView(LinearLayout parent, String label, String iconName) {
        View item = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_float_menu_item", context), null);
        ImageView iv = item.findViewById(ResourceUtil.getViewId("iv_item_img", context));
        TextView tv = item.findViewById(ResourceUtil.getViewId("tv_item_txt", context));
        iv.setImageResource(ResourceUtil.getDrawableId(iconName, context));
        tv.setText(label);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lp);
        parent.addView(item);
    }
}
