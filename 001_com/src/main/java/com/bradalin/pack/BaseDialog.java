/*
 * Wraps a subclass's view in two nested LinearLayouts: rootLayout fills the window and catches
 * taps beside the content, and contentLayout holds the view and is what the animations act on.
 * onCreate builds this once. onAttachedToWindow runs on every show, calls setupViews and then
 * plays the enter animation, while dismiss plays the exit animation before the real dismiss. The
 * exiting flag links these steps: it is cleared on attach and set while the exit animation runs.
 */
package com.bradalin.pack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 对话框基类：子类在 createView() 中创建内容，在 setupViews() 中设置控件和窗口（每次显示前调用），
 * 显示时播放进场动画，关闭时先播放退场动画再真正关闭。
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    /**
     * context and mContext hold the same object.
     */
    protected Context context;
    protected Context mContext;
    /** 铺满窗口的最外层，点在内容以外时按 setCanceledOnTouchOutside 关闭 */
    protected LinearLayout rootLayout;
    /** 包住内容的一层，动画作用在这一层上 */
    protected LinearLayout contentLayout;
    /**
     * Same object as contentLayout, assigned in onCreate.
     */
    protected LinearLayout containerLayout;
    /** createView() 返回的内容 */
    protected View rootView;
    protected View contentView;

    private boolean popupStyle;
    /**
     * Taps beside the content land on rootLayout inside the window, so its click listener reads
     * this mirror to decide whether to cancel.
     */
    private boolean cancelOutside = true;
    private boolean exiting = false;
    private AnimationBase enterAnimation;
    private AnimationBase exitAnimation;

    public BaseDialog(Context context) {
        this(context, false);
    }

    /**
     * @param popupStyle true 时窗口包住内容大小，由子类按 gravity/x/y 摆放；false 时窗口铺满，内容居中
     */
    public BaseDialog(Context context, boolean popupStyle) {
        this(context, popupStyle, true);
    }

    /**
     * @param cancelOutside 点在内容以外是否关闭；子类在 setupViews() 中的设置优先
     */
    public BaseDialog(Context context, boolean popupStyle, boolean cancelOutside) {
        super(context);
        this.context = context;
        this.mContext = context;
        this.popupStyle = popupStyle;
        // Requested in the constructor because a window feature must be requested before
        // setContentView, which runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(cancelOutside);
    }

    public abstract View createView();

    public abstract void setupViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.CENTER);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // 内容自己吃掉点击，只有点在内容以外才会落到 rootLayout
        contentLayout.setClickable(true);
        containerLayout = contentLayout;
        rootView = contentView = createView();
        contentLayout.addView(contentView);
        rootLayout.addView(contentLayout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCancelable is the flag setCancelable keeps, so setCancelable(false) blocks this
                // too. cancel() ends in the overridden dismiss, so the exit animation plays.
                if (mCancelable && cancelOutside) {
                    cancel();
                }
            }
        });
        int size = popupStyle ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        setContentView(rootLayout, new ViewGroup.LayoutParams(size, size));
        // With a transparent window background, only the content's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(size, size);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared so a dialog shown again after an animated exit can animate out again.
        exiting = false;
        // setupViews runs on every attach, so listeners and window settings are applied again on
        // each show.
        setupViews();
        AnimationBase.reset(contentLayout);
        if (enterAnimation != null) {
            enterAnimation.playOn(contentLayout, null);
        }
    }

    /**
     * 有退场动画时先播完再关闭，动画期间再次调用不重复播放
     */
    @Override
    public void dismiss() {
        // Falls back to an immediate dismiss when there is no exit animation, the dialog is not
        // showing, or onCreate has not built contentLayout yet.
        if (exitAnimation == null || !isShowing() || contentLayout == null) {
            super.dismiss();
            return;
        }
        if (exiting) {
            return;
        }
        exiting = true;
        exitAnimation.playOn(contentLayout, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls Dialog's own dismiss, because re-entering this override would return at
                // once while exiting is true.
                BaseDialog.super.dismiss();
            }
        });
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        cancelOutside = cancel;
    }

    /** 进场动画 */
    public T setEnterAnimation(AnimationBase animation) {
        enterAnimation = animation;
        // The unchecked cast to the subclass type lets calls chain; for example,
        // setEnterAnimation(a).setExitAnimation(b) on a ConfirmDialog stays a ConfirmDialog.
        return (T) this;
    }

    /** 退场动画 */
    public T setExitAnimation(AnimationBase animation) {
        exitAnimation = animation;
        return (T) this;
    }

    /** 返回键和点内容以外是否关闭对话框；子类在 setupViews() 中的设置优先 */
    public T setAutoDismiss(boolean autoDismiss) {
        setCancelable(autoDismiss);
        setCanceledOnTouchOutside(autoDismiss);
        return (T) this;
    }

    public T setDimEnabled(boolean dimEnabled) {
        if (dimEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return (T) this;
    }
}
