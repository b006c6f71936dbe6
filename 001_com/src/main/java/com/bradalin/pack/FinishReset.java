/*
 * Runnable posted when a SendCodeTimer finishes. It makes the timer's button clickable again,
 * restores its background and text color from resources looked up by name, falls back to a fixed
 * blue if that lookup throws, and resets the label.
 */
package com.bradalin.pack;

import android.graphics.Color;

public class FinishReset implements Runnable {
    public final SendCodeTimer timer;

    public FinishReset(SendCodeTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.button.setClickable(true);
        try {
            timer.button.setBackgroundResource(ResourceUtil.getDrawableId("wd_fw_btn_bg_tran", timer.dialog.context));
            timer.button.setTextColor(timer.dialog.context.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", timer.dialog.context)));
        } catch (Exception e) {
            timer.button.setTextColor(Color.parseColor("#0B57B7"));
        }
        timer.button.setText("获取验证码");
        timer.button.setTextSize(14);
    }
}
