/*
 * Before each run, playOn resets the view's alpha, scale, translation and rotation, so every run
 * starts from a neutral pose rather than where the last run ended. The duration, 500 ms unless a
 * subclass changes it, is applied to the whole set after playAnimation has filled it.
 */
package com.bradalin.pack;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * 对话框进场/退场动画的基类：子类在 playAnimation(View) 中把动画放进 animatorSet，
 * playOn(View, listener) 复原 view 后按 duration 播放。
 */
public abstract class AnimationBase {
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();

    public abstract void playAnimation(View view);

    /** listener 可为 null；每次播放都用新的 animatorSet，同一个动画可以重复使用 */
    public void playOn(View view, Animator.AnimatorListener listener) {
        reset(view);
        animatorSet = new AnimatorSet();
        playAnimation(view);
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    public static void reset(View view) {
        view.setAlpha(1.0F);
        view.setScaleX(1.0F);
        view.setScaleY(1.0F);
        view.setTranslationX(0.0F);
        view.setTranslationY(0.0F);
        view.setRotation(0.0F);
    }
}
