/*
 * Entry animation: the view fades in from alpha 0 to 1 while both axes scale from 0.8 to 1, with
 * all three animators played together in the inherited animator set.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 进场：从 0.8 倍放大到原大小并淡入。
 */
public class DialogShowAnimator extends AnimationBase {
    public DialogShowAnimator() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        this.animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F), ObjectAnimator.ofFloat(view, "scaleX", 0.8F, 1.0F), ObjectAnimator.ofFloat(view, "scaleY", 0.8F, 1.0F));
    }
}
