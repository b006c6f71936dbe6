/*
 * Forwards a click only if it comes 1000 ms or more after the last forwarded one. For example,
 * clicks at 10000, 10500 and 11000 ms forward the first and the third.
 */
package com.norrazo.plugin.core.lib.listener;

import android.view.View;

/**
 * 防重复点击：两次点击间隔不足 1 秒时忽略后一次
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onMultiClick(v);
        }
    }
}
