/*
 * The bar starts 100dp above its place, which is -300px at density 3, and slides to its laid-out
 * position while alpha rises from 0 to 1, both over 500 ms.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 进场：从上方 100dp 处滑下并淡入，用于顶部的自动登录条。
 */
public class AutoLoginBarEnterAnimation extends AnimationBase {
    public AutoLoginBarEnterAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        float offset = -100.0F * view.getContext().getResources().getDisplayMetrics().density;
        this.animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F), ObjectAnimator.ofFloat(view, "translationY", offset, 0.0F));
    }
}
