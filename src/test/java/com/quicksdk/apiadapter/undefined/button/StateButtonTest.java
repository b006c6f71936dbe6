/*
 * Robolectric tests that drive a StateButton with synthetic touch events and check its background
 * colour, text colour and click count. setUp makes the button an activity's content view, with a
 * listener that counts clicks. Each touch goes through the touch helper, which idles the main
 * looper before any assertion runs. Release and cancel are expected to restore the normal colours,
 * and only release is expected to click.
 */
package com.quicksdk.apiadapter.undefined.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateButtonTest {
    private StateButton button;
    /**
     * A one-slot array lets the click lambda increment a count while it captures an effectively
     * final reference.
     */
    private final int[] clicks = new int[1];

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new StateButton(activity, 'x');
        button.setOnClickListener(v -> clicks[0]++);
        activity.setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action) {
        // View posts the click from ACTION_UP instead of calling it directly, which is why the
        // looper is idled here before clicks[0] is read.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int background() {
        // Throws ClassCastException when the background is a GradientDrawable, so only the
        // flat-colour tests use this helper.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    // J11
    @Test
    public void pressAndReleaseSwapColoursAndClick() {
        button.setNormalColor("#FF0000FF");
        button.setPressedColor(Color.RED);
        button.setPressedTextColor("#FFFFFF00");
        assertEquals(0xFF0000FF, background());
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(Color.RED, background());
        assertEquals(Color.YELLOW, button.getCurrentTextColor());
        touch(MotionEvent.ACTION_UP);
        assertEquals(0xFF0000FF, background());
        // Black is the expected restored text colour even though this test sets no normal text
        // colour.
        assertEquals(Color.BLACK, button.getCurrentTextColor());
        assertEquals(1, clicks[0]);
    }

    @Test
    public void cancelledTouchRestoresNormalColoursWithoutClick() {
        button.setNormalTextColor(Color.WHITE);
        button.setPressedColor("#FF00FF00");
        button.setPressedTextColor(Color.BLUE);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(Color.GREEN, background());
        touch(MotionEvent.ACTION_CANCEL);
        // Transparent because this test sets no normal background colour; a cancel must also
        // produce no click.
        assertEquals(Color.TRANSPARENT, background());
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        assertEquals(0, clicks[0]);
    }

    @Test
    public void roundedInstallsTheShapeWithItsRadiusAndPaintsIt() {
        button.setCornerRadius(20f);
        button.setShape(GradientDrawable.OVAL);
        button.setRounded(true);
        button.setPressedColor(Color.RED);
        // The assertions below expect the rounded drawable to keep showing the pressed colour
        // after this call.
        button.setPressedBackgroundResource(android.R.color.black);
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        assertEquals(20f, drawable.getCornerRadius(), 0f);
        assertEquals(GradientDrawable.OVAL, drawable.getShape());
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(Color.RED, drawable.getColor().getDefaultColor());
        touch(MotionEvent.ACTION_UP);
        assertEquals(Color.TRANSPARENT, drawable.getColor().getDefaultColor());
        // Rounded mode is expected to recolour one drawable in place rather than install a new
        // background.
        assertTrue(button.getBackground() == drawable);
    }
}
