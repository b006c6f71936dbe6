/*
 * Callback contract receiving the down, up and move motion events of a touch.
 */
package com.bradalin.pack;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouchDown(MotionEvent event);

    void onTouchUp(MotionEvent event);

    void onTouchMove(MotionEvent event);
}
