/*
 * Carries one onActivityResult call together with the Activity that received it, so a bus receiver
 * can match requestCode and read the result. All fields are set once in the constructor and there
 * are no setters.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Intent;

/**
 * The game's onActivityResult, posted for the screens that started an activity (pay, web pages).
 */
public class ActivityResultEvent {
    private int requestCode;
    private int resultCode;
    private Intent data;
    private Activity activity;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data, Activity activity) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        this.activity = activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public Activity getActivity() {
        return activity;
    }
}
