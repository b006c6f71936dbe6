/*
 * Exit animation that mirrors DialogShowAnimator: alpha goes from 1 to 0 and both axes shrink from
 * 1 to 0.8, played together in the inherited animator set.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 退场：缩小到 0.8 倍并淡出。
 */
public class ExitAnimation extends AnimationBase {
    public ExitAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        this.animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F), ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 0.8F), ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 0.8F));
    }
}
