/*
 * Builds a 500 ms exit animation that moves the view from translationY 0 down by the full display
 * height.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 退场：向下滑出屏幕，用于竖屏底部弹出的面板。
 */
public class SlideDownOutAnimation extends AnimationBase {
    public SlideDownOutAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        // The offset is the display height rather than the view's own height, so on a 1080x1920
        // display the view moves 1920 px down.
        float offset = view.getContext().getResources().getDisplayMetrics().heightPixels;
        this.animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY", 0.0F, offset));
    }
}
