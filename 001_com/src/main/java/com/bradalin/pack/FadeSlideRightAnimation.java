/*
 * Mirror of the left slide: fades a view in as it moves in from the right, overshoots past its
 * place and settles, with both animators played together on animatorSet.
 */
package com.bradalin.pack;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

public class FadeSlideRightAnimation extends AnimationBase {
    public FadeSlideRightAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        Resources resources = view.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float startOffset = 250.0F * displayMetrics.density;
        float[] translationValues = new float[]{startOffset, -30.0F, 10.0F, 0.0F};
        // Four keyframes split the duration evenly, so alpha reaches 1 after the first third while
        // translation still swings through -30 and 10 px.
        this.animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F, 1.0F, 1.0F}), ObjectAnimator.ofFloat(view, "translationX", translationValues)});
    }
}
