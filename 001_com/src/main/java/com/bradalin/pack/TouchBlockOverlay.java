/*
 * A BallWidget that lets BallWidget handle each touch, then always reports it consumed so it goes
 * no further.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.view.MotionEvent;

public class TouchBlockOverlay extends BallWidget {
    public TouchBlockOverlay(Activity activity) {
        super(activity, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
