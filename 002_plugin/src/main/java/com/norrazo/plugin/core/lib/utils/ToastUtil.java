/*
 * Shows custom-layout toasts, throttled so that a message arriving within 1500 ms of the previous
 * one of the same kind is dropped. makeText and makeTextFlowBall keep separate timestamps, so one
 * kind never suppresses the other. Both put the message into the sdk007_tv_loading_tips view of an
 * inflated layout. They show it through a Toast built on the application context of SDK007's
 * stored context.
 */
package com.norrazo.plugin.core.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.api.SDK007;

public class ToastUtil {

    /**
     * Starting at zero makes the first call of each kind pass the 1500 ms check.
     */
    static long lastToastTime = 0;
    static long lastFlowBallToastTime = 0;
    public static void makeText(Context context, String msg) {
        // A call at t=1000 ms after one at t=0 is skipped and one at t=1600 is shown; empty or
        // null text is skipped without updating the time.
        if (!TextUtils.isEmpty(msg)&&(System.currentTimeMillis() - lastToastTime > 1500)) {
            // The inflater comes from SDK007's context cast to Activity, not from the context
            // argument.
            LayoutInflater inflate = ((Activity)SDK007.getInstance().getmContext()).getLayoutInflater();
            View v = inflate.inflate(R.layout.sdk007_toast, null);
            TextView tv = v.findViewById(R.id.sdk007_tv_loading_tips);
            tv.setText(msg);
            Toast toast = new Toast(SDK007.getInstance().getmContext().getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(v);
            toast.show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static void makeTextFlowBall(Context context, String msg) {

        if (!TextUtils.isEmpty(msg)&&(System.currentTimeMillis() - lastFlowBallToastTime > 1500)) {
            LayoutInflater inflate = ((Activity)context).getLayoutInflater();
            // Portrait uses the plain toast layout, otherwise the flow-ball one; orientation is
            // read from SDK007's context while the inflater comes from the argument.
            View v = inflate.inflate(SDKUtils.isScreenOriatationPortrait(SDK007.getInstance().getmContext()) ? R.layout.sdk007_toast : R.layout.sdk007_toast_flowball, null);
            TextView tv = v.findViewById(R.id.sdk007_tv_loading_tips);
            tv.setText(msg);
            Toast toast = new Toast(SDK007.getInstance().getmContext().getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(v);
            toast.show();
            lastFlowBallToastTime = System.currentTimeMillis();
        }
    }
}
