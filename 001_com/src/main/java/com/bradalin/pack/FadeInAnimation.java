/*
 * Entry animation that only fades the view in, alpha 0 to 1, using the inherited animator set.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 进场：淡入。
 */
public class FadeInAnimation extends AnimationBase {
    public FadeInAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        this.animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F));
    }
}
