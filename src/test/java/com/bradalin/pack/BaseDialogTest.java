/*
 * Checks the dialog base class through a small subclass. Show runs the view setup once and plays
 * the enter animation, and dismiss waits for the exit animation. A touch outside the content
 * closes the dialog only when auto dismiss is on. The animations are stepped by hand by pausing
 * the choreographer and moving the main looper's clock in small steps.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /**
     * Minimal dialog whose content is a plain TextView; setups counts the base class's calls to
     * setupViews, which the first test expects once per show.
     */
    static class Box extends BaseDialog<Box> {
        int setups;

        Box(Activity activity) {
            super(activity, false);
        }

        @Override
        public View createView() {
            return new TextView(context);
        }

        @Override
        public void setupViews() {
            setups++;
        }
    }

    /** In 10 ms steps: with a paused choreographer each step runs the animation frames that fall due. */
    private static void idle(long ms) {
        // Rounds up to whole steps: idle(15) runs two steps and moves the clock 20 ms, idle(100)
        // runs ten.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void showsWithEnterAnimationAndDismissesAfterExitAnimation() {
        // Frames then come only as the test moves the clock, so the animations can be seen midway
        ShadowChoreographer.setPaused(true);
        // With a frame every 15 ms, the first 100 ms after show give about six frames, too few to
        // end the slide-up; the next 500 ms let it end at zero translation and full alpha.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Box dialog = new Box(activity).setEnterAnimation(new FadeSlideUpAnimation()).setExitAnimation(new FadeOutAnimation());
        dialog.show();
        idle(100);
        assertEquals(1, dialog.setups);
        assertTrue("still sliding up", dialog.contentLayout.getTranslationY() > 0);
        idle(500);
        assertEquals(0f, dialog.contentLayout.getTranslationY(), 0.01f);
        assertEquals(1f, dialog.contentLayout.getAlpha(), 0.01f);

        dialog.dismiss();
        // The second call lands while the fade-out runs, and 250 ms later the dialog is still
        // showing, so it does not close at once.
        dialog.dismiss();
        idle(250);
        assertTrue("open while fading out", dialog.isShowing());
        assertTrue(dialog.contentLayout.getAlpha() < 1f);
        idle(400);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void touchOutsideTheContentClosesOnlyWhenAllowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Box dialog = new Box(activity).setAutoDismiss(false);
        dialog.show();
        idle(10);
        // With auto dismiss off, neither the area around the content nor the content itself closes
        // the dialog.
        dialog.rootLayout.performClick();
        dialog.contentLayout.performClick();
        assertTrue(dialog.isShowing());

        dialog.setAutoDismiss(true);
        dialog.contentLayout.performClick();
        assertTrue(dialog.isShowing());
        dialog.rootLayout.performClick();
        // No exit animation is set here, so one short idle is enough for the close to take effect.
        idle(10);
        assertFalse(dialog.isShowing());
    }
}
