/*
 * Starts the example game against the local server and checks the SDK's init in three cases. The
 * first is a plain success that carries server config and reports the device once. In the second,
 * an update dialog and then a notice must both be cleared before init reports. In the third, a
 * stopped server makes init give up with 102 after its retries; a fresh server and a second
 * sdkInit then succeed.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.widget.TextView;

import com.example.game.WdGameActivity;

import localserver.LocalServer;
import localserver.WdAccountApi;
import localserver.WdApi;

import org.junit.Test;

/** J1.1 init from the example game's start against the local server. */
public class WdInitTest extends WdTestBase {

    @Test
    public void initSucceedsAndReportsTheDevice() throws Exception {
        api.kfQQ = "10001";
        start();
        // The game log is the failure message, so a wrong result prints every callback line seen
        // so far.
        assertTrue(game.log.toString(), await("init").startsWith("init ok"));
        assertEquals("http://127.0.0.1:18008/h5/privacy.html", SdkConfig.getPrivacyUrl());
        // The QQ set on the server before start comes back through SdkConfig.getKfQq once init is
        // done.
        assertEquals("10001", SdkConfig.getKfQq());
        // The device report can land after the init callback, so the loop waits up to 100 rounds
        // for it.
        for (int i = 0; i < 100 && api.reportedDevices().isEmpty(); i++) {
            idle();
        }
        assertEquals(1, api.reportedDevices().size());
    }

    @Test
    public void updateDialogThenInitNoticeThenSuccess() throws Exception {
        api.updateState = 2;
        api.updateUrl = "http://127.0.0.1:18008/download/game.apk";
        api.updateDesc = "修复已知问题";
        api.initNoticeUrl = "http://127.0.0.1:18008/h5/notice.html";
        launch();
        Dialog update = awaitDialog("confirm_btn");
        assertEquals("修复已知问题", ((TextView) view(update, "content_tv")).getText().toString());
        click(update, "cancel_btn");
        Dialog notice = awaitDialog("btn_confirm");
        // No init line yet: the init callback waits until the notice is confirmed.
        assertFalse(game.log.toString(), game.log.stream().anyMatch(l -> l.startsWith("init")));
        click(notice, "btn_confirm");
        assertTrue(await("init").startsWith("init ok"));
    }

    @Test
    public void networkFailureGives102AfterTheRetriesAndALaterInitWorks() throws Exception {
        // With the server stopped, every init request fails.
        server.stop();
        long start = SystemClock.uptimeMillis();
        launch();
        assertTrue(await("init").startsWith("init 102"));
        assertTrue(SystemClock.uptimeMillis() - start >= 3000); // retried after 1 s and 2 s

        // A new server on the same port, with freshly installed APIs; the old api object belongs
        // to the stopped server.
        server = new LocalServer(18008).start();
        api = WdApi.install(server, WdGameActivity.KEY);
        WdAccountApi.install(server, api);
        // Calls sdkInit directly with its own callback tag, so its line cannot be confused with
        // the first init's 102.
        game.sdk.sdkInit(game, WdGameActivity.KEY, game.callback("init again"));
        assertTrue(await("init again").startsWith("init again ok"));
    }
}
