/*
 * Wraps the resumed Activity for posting; it is set once and only read after that.
 */
package com.bradalin.pack;

import android.app.Activity;

public class ActivityResumeEvent {

    private Activity activity;

    public ActivityResumeEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

}
