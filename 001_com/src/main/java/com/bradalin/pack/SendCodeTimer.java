/*
 * Countdown for a code button. Each tick and the final finish are posted to the owning dialog's
 * main-thread handler as TickUpdater and FinishReset runnables, which reach the button and the
 * dialog context through this timer.
 */
package com.bradalin.pack;

import android.os.CountDownTimer;
import android.widget.Button;

public class SendCodeTimer extends CountDownTimer {
    public final ChangeBindDialog dialog;
    public final Button button;

    public SendCodeTimer(ChangeBindDialog dialog, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void onFinish() {
        dialog.mainHandler.post(new FinishReset(this));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        dialog.mainHandler.post(new TickUpdater(this, millisUntilFinished));
    }
}
