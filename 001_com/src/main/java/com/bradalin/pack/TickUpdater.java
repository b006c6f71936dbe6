/*
 * Runnable that writes the whole seconds left onto the timer's button, truncating, so 42750 ms
 * left shows 42.
 */
package com.bradalin.pack;

public class TickUpdater implements Runnable {
    public final SendCodeTimer timer;
    public final long millisUntilFinished;

    public TickUpdater(SendCodeTimer timer, long millisUntilFinished) {
        this.timer = timer;
        this.millisUntilFinished = millisUntilFinished;
    }

    @Override
    public void run() {
        timer.button.setText((millisUntilFinished / 1000L) + "秒后重发");
    }
}
