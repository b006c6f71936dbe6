package com.bradalin.pack;

import android.app.Activity;

/**
 * Posted when the game's activity pauses (ActivityResumeEvent is the resume counterpart).
 */
public class ActivityPauseEvent {

    private Activity activity;

    public ActivityPauseEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
