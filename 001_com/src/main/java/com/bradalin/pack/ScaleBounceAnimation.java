/*
 * Pops a view in by fading it from transparent while both axes scale from half size up to 1.05,
 * back to 0.95 and then to 1, all on animatorSet.
 */
package com.bradalin.pack;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleBounceAnimation extends AnimationBase {
    public ScaleBounceAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        this.animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F, 1.0F, 1.0F}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.5F, 1.05F, 0.95F, 1.0F}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.5F, 1.05F, 0.95F, 1.0F})});
    }
}
