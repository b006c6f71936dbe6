package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.example.game.Launcher;
import com.example.game.WdGameActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import localserver.LocalServer;
import localserver.WdAccountApi;
import localserver.WdApi;
import localserver.WdPayApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the WD jobs as the example game starts them: the local server with WdApi on the port of
 * example/assets/wd/wd_sdk.ini, then WdGameActivity (sdkInit in onCreate). The SDK keeps process-wide
 * state in statics, which live on between tests in one Robolectric sandbox: start() clears them first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WdTestBase {
    protected LocalServer server;
    protected WdApi api;
    protected WdAccountApi account;
    protected WdPayApi pay;
    protected ActivityController<WdGameActivity> controller;
    protected WdGameActivity game;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer(WdGameActivity.PORT).start();
        api = WdApi.install(server, WdGameActivity.KEY);
        account = WdAccountApi.install(server, api);
        pay = WdPayApi.install(server, api);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the example game (its onCreate calls sdkInit) without waiting for init. */
    protected WdGameActivity launch() throws Exception {
        clearStatics();
        controller = Robolectric.buildActivity(WdGameActivity.class).setup();
        game = controller.get();
        return game;
    }

    /** Starts the example game and waits for the init callback. */
    protected WdGameActivity start() throws Exception {
        launch();
        await("init");
        return game;
    }

    private static void clearStatics() throws Exception {
        ((List<?>) field(Bus.class, "receivers").get(Bus.getDefault())).clear();
        field(AppConfig.class, "instance").set(null, null);
        SpStore history = (SpStore) field(LoginHistoryManager.class, "store").get(null);
        history.remove("WD_HISTORY_LOGIN_LIST");
        history.remove("WD_HISTORY_LAST_SELECTED_ID");
        field(ClickGuard.class, "lastClickTime").set(null, 0L);
        InitManager.setInitStarted(false);
        WdSdkImpl.setInitialized(false);
        WdSdkImpl.setLoggedIn(false);
        WdSdkImpl.setPendingLogin(false);
        SdkConfig.setLoggedOut(false);
        SdkConfig.setOneKeyPrefetched(false);
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until the game has printed a line starting with prefix (HTTP answers arrive from OkHttp threads). */
    protected String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (String line : game.log) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            idle();
        }
        fail("no '" + prefix + "' callback; the game printed " + game.log);
        return null;
    }

    /** Runs the main looper until a dialog is showing whose window holds a view with this id name. */
    protected Dialog awaitDialog(String idName) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            // setupViews (the listeners) runs once the window is attached
            if (d != null && d.isShowing() && view(d, idName) != null && d.getWindow().getDecorView().isAttachedToWindow()) {
                return d;
            }
            idle();
        }
        fail("no dialog with " + idName + " showing");
        return null;
    }

    /** Runs the main looper until the latest toast says text. */
    protected void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The login dialog as the game's login button opens it on a fresh install, agreement ticked. */
    protected Dialog openLoginDialog() throws Exception {
        press("登录");
        Dialog dialog = awaitDialog("login_btn");
        ((CheckBox) view(dialog, "agree_checkbox")).setChecked(true);
        return dialog;
    }

    /** The user info of the game's last login (or switch) callback, which must be a success. */
    protected JSONObject loggedIn(String prefix) throws Exception {
        String line = await(prefix);
        assertTrue(line, line.startsWith(prefix + " ok "));
        return new JSONObject(line.substring(prefix.length() + 4));
    }

    /** Sends name and password from the login dialog the game's login button opens; the dialog. */
    protected Dialog submitAccountLogin(String name, String password) throws Exception {
        game.log.clear();
        Dialog dialog = openLoginDialog();
        click(dialog, "tv_user_login");
        type(dialog, "user_et", name);
        type(dialog, "pwd_et", password);
        Thread.sleep(1000); // one tap a second on the same button
        click(dialog, "login_btn");
        return dialog;
    }

    /** Logs in with name and password; the user info of the login callback. */
    protected JSONObject accountLogin(String name, String password) throws Exception {
        submitAccountLogin(name, password);
        return loggedIn("login");
    }

    /** Fills the bind-phone form the SDK shows after a login without a phone, with the code the server sent. */
    protected void bindPhone(String phone) throws Exception {
        Dialog bind = awaitDialog("phone_et");
        type(bind, "phone_et", phone);
        click(bind, "code_btn");
        for (int i = 0; i < 1000 && api.lastCode(phone) == null; i++) {
            idle();
        }
        type(bind, "code_et", api.lastCode(phone));
        Thread.sleep(1000); // one tap a second on buttons of the same id (the real-name form's commit_btn)
        click(bind, "commit_btn");
    }

    /** Presses the example game's button with this text. */
    protected void press(String text) {
        Launcher.press(game, text);
    }

    protected void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    protected static View view(Dialog dialog, String idName) {
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return id == 0 || dialog.getWindow() == null ? null : dialog.getWindow().getDecorView().findViewById(id);
    }

    /** Runs the main looper until the latest dialog shows text (or has it as hint); for views made in code, without ids. */
    protected TextView awaitText(String text) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView found = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
            if (found != null && found.isAttachedToWindow()) {
                return found;
            }
            idle();
        }
        fail("no dialog shows " + text);
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && (text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }
}
