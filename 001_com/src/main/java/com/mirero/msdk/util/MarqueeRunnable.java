/*
 * Frame loop for the loading tip text view: while its animating flag is set, it advances the
 * view's phase by elapsed time, redraws the view and posts itself again through the view's handler
 * every 16 ms.
 */
package com.mirero.msdk.util;

final class MarqueeRunnable implements Runnable {
    final LoadingProgressDialog.LoadingTipTextView tipView;

    MarqueeRunnable(LoadingProgressDialog.LoadingTipTextView tipView) {
        this.tipView = tipView;
    }

    @Override
    public final void run() {
        if (!this.tipView.animating) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // A zero start time marks the first frame, so that frame adds no phase.
        if (this.tipView.startTime == 0) {
            this.tipView.startTime = currentTimeMillis;
        }
        // Phase grows by 0.006 per millisecond: a 16 ms gap adds 0.096.
        this.tipView.phase += (currentTimeMillis - this.tipView.startTime) * 0.006f;
        this.tipView.startTime = currentTimeMillis;
        this.tipView.invalidate();
        this.tipView.handler.postDelayed(this, 16);
    }
}
