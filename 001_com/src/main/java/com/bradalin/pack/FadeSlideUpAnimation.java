/*
 * Fades a view in as it rises from 250 dp below its position, overshoots 30 px above it, dips back
 * 10 px below and settles at zero offset.
 */
package com.bradalin.pack;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

public class FadeSlideUpAnimation extends AnimationBase {
    public FadeSlideUpAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        Resources resources = view.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Positive translationY moves a view down, so this start offset places it below its layout
        // position.
        float startOffset = 250.0F * displayMetrics.density;
        float[] translationValues = new float[]{startOffset, -30.0F, 10.0F, 0.0F};
        this.animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F, 1.0F, 1.0F}), ObjectAnimator.ofFloat(view, "translationY", translationValues)});
    }
}
