/*
 * Converts 100dp to pixels at play time using the view's own display density, then moves up by
 * that offset while fading to 0; the view ends transparent but keeps its visibility.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 退场：向上滑 100dp 并淡出，与 AutoLoginBarEnterAnimation 相反。
 */
public class AutoLoginBarExitAnimation extends AnimationBase {
    public AutoLoginBarExitAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        float offset = -100.0F * view.getContext().getResources().getDisplayMetrics().density;
        this.animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F), ObjectAnimator.ofFloat(view, "translationY", 0.0F, offset));
    }
}
