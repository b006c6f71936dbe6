/*
 * Exercises the float ball from the example game's login: it shows and hides with the server's and
 * the game's switches, with the controller's pause and resume, and with logout. It keeps its
 * docked side and height across pause and resume, docks left again on rotation, and restores a
 * menu that was open. A second init leaves one ball receiver on the Bus. Dropping the ball on the
 * hide target brings up confirm tips with a never-remind flag, and a shake brings the ball back.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.example.game.WdGameActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** J7 the float ball from the example game's start: switches, life cycle, docking, drag to hide, shake. */
public class WdFloatBallTest extends WdAccountTestBase {

    @Test
    public void ballShowsAfterLoginWhileTheServerAndGameSwitchesAreOn() throws Exception {
        login("13900000001");
        assertNotNull(ball());
        // Pausing the controller takes the ball off the screen and resuming puts it back; pause
        // returns the controller, so calls can be chained.
        controller.pause();
        assertNull(ball());
        controller.resume();
        assertNotNull(ball());

        // The game switch change shows only after a pause and resume; the switch is set back for
        // the rest of the test.
        SdkConfig.setGameSwitchStatus(false);
        controller.pause().resume();
        assertNull(ball());
        SdkConfig.setGameSwitchStatus(true);

        press("注销");
        await("logout");
        assertNull(ball());
        // With the server's float switch off, the next login shows no ball.
        api.floatOn = false;
        login("13900000001");
        assertNull(ball());
    }

    @Test
    public void ballKeepsItsSideAndHeightAndRotationPutsItBackWithAnOpenMenu() throws Exception {
        login("13900000001");
        TouchBlockOverlay ball = ball();
        assertEquals(BallWidget.STATUS_LEFT, ball.getCurrentStatus());
        grab(ball);
        int width = game.getWindow().getDecorView().getWidth();
        // Releasing near the right edge docks the ball on the right.
        release(ball, width - 20, 300);
        assertEquals(BallWidget.STATUS_RIGHT, ball.getCurrentStatus());
        float y = ball.getY();

        controller.pause().resume();
        idle();
        ball = ball();
        assertEquals(BallWidget.STATUS_RIGHT, ball.getCurrentStatus());
        assertEquals(y, ball.getY(), 1);
        // After resume the ball is flush with the right edge, with x equal to the window width
        // minus the ball's width, at the height it had before.
        assertEquals(width - ball.getWidth(), ball.getX(), 1);

        Configuration land = new Configuration(game.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.onConfigurationChanged(land); // a game declares configChanges for orientation
        idle();
        // Rotation docks the ball on the left again and opens no menu by itself.
        assertEquals(BallWidget.STATUS_LEFT, ball().getCurrentStatus());
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing()); // no menu that nobody opened
        menu();
        game.onConfigurationChanged(land);
        idle();
        Dialog menu = awaitDialog("ll_my"); // an open menu comes back
        // Pausing closes the menu together with its ball once the menu's exit animation has had
        // its second.
        controller.pause(); // and closes with its ball
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.getWindow().getDecorView().isAttachedToWindow());
        controller.resume();

        // a second init replaces the ball's receiver on the Bus instead of adding one
        game.log.clear();
        // Clears the started flag so sdkInit runs a full init a second time.
        InitManager.setInitStarted(false);
        game.sdk.sdkInit(game, WdGameActivity.KEY, new com.bradalin.gamesdk.core.api.callback.WDCallback() {
            public void onSuccess(String info) {
                game.log.add("init ok");
            }

            public void onFailed(int code, String msg) {
                game.log.add("init " + code);
            }
        });
        assertEquals("init ok", await("init"));
        // Reads the Bus's private receiver list by reflection and counts the entries whose target
        // is a FloatBallController; the test requires exactly one.
        Field receivers = Bus.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        int balls = 0;
        for (Object r : (List<?>) receivers.get(Bus.getDefault())) {
            Field target = r.getClass().getDeclaredField("target");
            target.setAccessible(true);
            balls += target.get(r) instanceof FloatBallController ? 1 : 0;
        }
        assertEquals(1, balls);
    }

    @Test
    public void releasingTheBallOnTheHideTargetAsksThenHidesItUntilAShake() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered and the never-remind flag cleared before login, so a
        // shake can be sent later and the first drop on the target asks before hiding.
        shadowOf(sensors).addSensor(accelerometer);
        SpStore.getInstance().putBoolean("wd_hide_tips_never_remind", false);
        login("13900000001");

        TouchBlockOverlay ball = ball();
        float[] target = grab(ball);
        release(ball, target[0], target[1]);
        Dialog tips = awaitDialog("hide_btn");
        // The tips card's width equals the window's width from its layout attributes.
        assertEquals(tips.getWindow().getAttributes().width, view(tips, "content_ly").getWidth()); // the card fills the window
        click(tips, "cancel_btn"); // the ball comes back at its default place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) ball().getLayoutParams()).gravity);

        ball = ball();
        target = grab(ball);
        release(ball, target[0], target[1]);
        tips = awaitDialog("hide_btn");
        // Ticking the never-remind row before hiding stores the flag, which is checked below.
        click(tips, "ll_no_longer_remind");
        click(tips, "hide_btn");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog's exit animation
        assertNull(ball());
        assertTrue(SpStore.getInstance().getBoolean("wd_hide_tips_never_remind", false));

        for (int i = 0; i < 4; i++) {
            // Four readings of 40 on the z axis, 120 ms apart on the wall clock, count as a shake
            // and bring the ball back at its default top-left place.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, 40}).build());
            Thread.sleep(120); // peaks at least 100 ms apart (wall clock), four within a second
        }
        assertNotNull(ball());
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) ball().getLayoutParams()).gravity);

        // "never remind": the next release on the target hides the ball without asking
        ball = ball();
        target = grab(ball);
        release(ball, target[0], target[1]);
        // With the flag stored, the drop hides the ball at once and leaves no tips dialog showing.
        assertNull(ball());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
