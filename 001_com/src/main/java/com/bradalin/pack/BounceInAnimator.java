/*
 * Slides the target view in from the right by animating translationX from 250 dp (density-scaled)
 * through -30 and 10 pixels to 0, overshooting before it settles.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

public class BounceInAnimator extends AnimationBase {

    public BounceInAnimator() {
        duration = 500;
    }

    @Override
    public void playAnimation(View target) {
        DisplayMetrics metrics = target.getContext().getResources().getDisplayMetrics();

        ObjectAnimator bounce = ObjectAnimator.ofFloat(target, "translationX",
                metrics.density * 250, -30, 10, 0);

        animatorSet.playTogether(bounce);
    }
}
