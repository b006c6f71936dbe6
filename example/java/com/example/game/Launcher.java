package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norritro.sdk.impl.ChannelshaoxingNoProxyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.Sdk007Api;
import localserver.WdAccountApi;
import localserver.WdApi;
import localserver.WdPayApi;

/**
 * Starts a game under Robolectric: mvn -q test -Dtest=Launcher -Dgame=channel|wd|library -Dsurefire.failIfNoSpecifiedTests=false
 * The stand-in server listens on the example config's address (127.0.0.1:18007 for the channel game, :18008 for
 * the WD game), the game's buttons are pressed as
 * a player would, the main looper runs, the callbacks are printed and the screen that shows is written to
 * target/screen-{game}.png. One method per game (its Application in @Config); the one named by -Dgame runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /** The port of the example config's common_channel_url. */
    public static final int PORT = 18007;

    @Test
    @Config(application = ChannelshaoxingNoProxyApplication.class)
    public void channel() throws IOException {
        if (!"channel".equals(System.getProperty("game", "channel"))) {
            return;
        }
        LocalServer server = new LocalServer(PORT).start();
        Sdk007Api.install(server);
        try {
            ChannelGameActivity game = Robolectric.buildActivity(ChannelGameActivity.class).setup().get();
            press(game, "初始化");
            loop(() -> !game.results.isEmpty(), 10);
            press(game, "登录");
            loop(() -> ShadowDialog.getLatestDialog() != null, 5);
            screen(game, "channel");
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void wd() throws Exception {
        if (!"wd".equals(System.getProperty("game", "channel"))) {
            return;
        }
        LocalServer server = new LocalServer(WdGameActivity.PORT).start();
        WdApi api = WdApi.install(server, WdGameActivity.KEY);
        WdAccountApi.install(server, api);
        WdPayApi.install(server, api);
        try {
            WdGameActivity game = Robolectric.buildActivity(WdGameActivity.class).setup().get();
            loop(() -> game.log.stream().anyMatch(line -> line.startsWith("init")), 10);
            press(game, "登录");
            loop(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5);
            loop(() -> false, 1); // the dialog's enter animation
            screen(game, "wd");
        } finally {
            server.stop();
        }
    }

    /** The library pieces: a StateButton on a plain Activity (clicked once) and the tip dialog over it. */
    @Test
    public void library() throws IOException {
        if (!"library".equals(System.getProperty("game", "channel"))) {
            return;
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LibraryExample.addStateButton(activity).performClick();
        LibraryExample.showTip(activity);
        loop(() -> false, 1);
        screen(activity, "library");
    }

    /** Clicks the game's button with this text. */
    public static void press(Activity activity, String label) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new IllegalArgumentException(label);
    }

    /**
     * Runs the main looper (its clock 100 ms a step) while answers arrive on other threads, until the condition
     * holds or the seconds pass; true when it holds.
     */
    public static boolean loop(BooleanSupplier until, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Draws the activity and the dialog on top of it, if one shows, into target/screen-{name}.png. */
    static void screen(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getRootView().getResources().getDisplayMetrics().widthPixels;
        int height = decor.getRootView().getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(decor, canvas, width, height, View.MeasureSpec.EXACTLY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView(), canvas, width, height, View.MeasureSpec.AT_MOST);
        }
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] " + file.getAbsolutePath());
    }

    private static void draw(View view, Canvas canvas, int width, int height, int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        canvas.translate((width - view.getMeasuredWidth()) / 2f, (height - view.getMeasuredHeight()) / 2f);
        view.draw(canvas);
        canvas.restore();
    }
}
