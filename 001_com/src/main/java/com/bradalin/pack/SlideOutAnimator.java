/*
 * Slides a view left, from translationX 0 to minus the display width in pixels, adding this to
 * animatorSet with a duration of 500.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideOutAnimator extends AnimationBase {
    {
        duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, -view.getContext().getResources().getDisplayMetrics().widthPixels}));
    }
}
