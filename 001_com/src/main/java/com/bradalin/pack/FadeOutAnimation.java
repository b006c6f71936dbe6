/*
 * Exit animation that only fades the view out, alpha 1 to 0, with no scaling or movement.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 退场：淡出。
 */
public class FadeOutAnimation extends AnimationBase {
    public FadeOutAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        this.animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F));
    }
}
