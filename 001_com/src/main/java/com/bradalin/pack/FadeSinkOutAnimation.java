/*
 * Exit animation that fades the view out while moving it down 50 dp.
 */
package com.bradalin.pack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 退场：下沉 50dp 并淡出。
 */
public class FadeSinkOutAnimation extends AnimationBase {
    public FadeSinkOutAnimation() {
        this.duration = 500;
    }

    @Override
    public void playAnimation(View view) {
        // Converts dp to px with the view's own density, so at density 2.0 the offset is 100 px.
        float offset = 50.0F * view.getContext().getResources().getDisplayMetrics().density;
        this.animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F), ObjectAnimator.ofFloat(view, "translationY", 0.0F, offset));
    }
}
