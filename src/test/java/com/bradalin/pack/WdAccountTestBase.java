package com.bradalin.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

/** The float ball and account jobs: a phone login as a player does it, the float ball, dragging it. */
public abstract class WdAccountTestBase extends WdTestBase {
    /** Starts the game when not started, then logs in with the phone and the SMS code the server sent to it. */
    protected org.json.JSONObject login(String phone) throws Exception {
        if (game == null) {
            start();
        } else {
            Thread.sleep(1000); // the login button takes one tap a second
        }
        game.log.clear();
        Dialog d = openLoginDialog();
        type(d, "phone_et", phone);
        click(d, "code_btn");
        for (int i = 0; i < 500 && api.lastCode(phone) == null; i++) {
            idle();
        }
        type(d, "code_et", api.lastCode(phone));
        click(d, "login_btn");
        org.json.JSONObject user = loggedIn("login");
        idle();
        return user;
    }

    /** The float ball on the game's screen, or null. */
    protected TouchBlockOverlay ball() {
        return find(game.getWindow().getDecorView(), TouchBlockOverlay.class);
    }

    /** The first attached view of this type in the tree under v, or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isAttachedToWindow()) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the float ball: its menu opens. */
    protected Dialog menu() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a closing menu finishes its exit animation
        TouchBlockOverlay ball = ball();
        int[] at = new int[2];
        ball.getLocationOnScreen(at);
        touch(ball, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        touch(ball, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
        return awaitDialog("ll_my");
    }

    /** Presses the positive (or negative) button of the latest confirm box. */
    protected void answer(boolean ok) throws Exception {
        idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(ok ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Puts a finger on the ball's centre and moves it 100 px up (the hide target appears); returns the target's centre. */
    protected float[] grab(View ball) throws Exception {
        int[] at = new int[2];
        ball.getLocationOnScreen(at);
        touch(ball, MotionEvent.ACTION_DOWN, at[0] + ball.getWidth() / 2f, at[1] + ball.getHeight() / 2f);
        touch(ball, MotionEvent.ACTION_MOVE, at[0] + ball.getWidth() / 2f, at[1] - 100);
        idle();
        View target = game.findViewById(game.getResources().getIdentifier("hide_content_rl", "id", game.getPackageName()));
        if (target == null) {
            return null;
        }
        target.getLocationOnScreen(at);
        return new float[]{at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f};
    }

    /** Moves the finger holding the ball to (x, y) and lifts it there. */
    protected void release(View ball, float x, float y) throws Exception {
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        idle();
        touch(ball, MotionEvent.ACTION_UP, x, y);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
