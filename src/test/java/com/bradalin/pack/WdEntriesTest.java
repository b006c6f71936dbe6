/*
 * Runs the example game's role submit, exit, announcement and customer-service entries against the
 * local test server. Results come back through WDCallback instances that write "name ok info" or
 * "name code msg" lines into the game's log, and await reads those lines by prefix. Web pages are
 * checked through the WebView of the latest showing NoticeDialog.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bradalin.gamesdk.core.api.WDSubmitInfo;
import com.bradalin.gamesdk.core.api.callback.WDCallback;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Role submit (J1.6), exit (J15), announcement and customer-service page (J16) from the example game's start. */
public class WdEntriesTest extends WdTestBase {
    /**
     * Each line starts with the name and a space, so await("submit ") finds it; a success line is
     * "submit ok " followed by the info string.
     */
    private WDCallback printed(final String name) {
        return new WDCallback() {
            public void onSuccess(String info) {
                game.log.add(name + " ok " + info);
            }

            public void onFailed(int code, String msg) {
                game.log.add(name + " " + code + " " + msg);
            }
        };
    }

    /**
     * Reports a fixed role r1 on the given server; an empty server id makes the server refuse the
     * role information as incomplete.
     */
    private void submit(String serverId) {
        game.sdk.sdkSubmitInfo(game, new WDSubmitInfo().setSubmitType("enterServer").setRoleId("r1").setRoleName("勇者")
                .setRoleLevel("10").setServerId(serverId).setServerName("一区"), printed("submit"));
    }

    /** The view of this type under v, or null. */
    private static <T> T find(View v, Class<T> type) {
        // Unlike the helper in WdAccountTestBase, this one does not require the view to be
        // attached, so ball() checks that after the search.
        if (type.isInstance(v)) {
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

    private static WebView notice() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not a showing NoticeDialog, so a press that opens no page
        // gives null.
        return d instanceof NoticeDialog && d.isShowing() ? find(d.getWindow().getDecorView(), WebView.class) : null;
    }

    private TouchBlockOverlay ball() {
        TouchBlockOverlay ball = find(game.getWindow().getDecorView(), TouchBlockOverlay.class);
        return ball != null && ball.isAttachedToWindow() ? ball : null;
    }

    private void heartbeatPeriod() throws InterruptedException {
        // Moves the clock past 300 s, enough in these tests for one heartbeat, then idles forty
        // more times so the work started by it gets turns to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        for (int i = 0; i < 40; i++) {
            idle();
        }
    }

    @Test
    public void submitGetsTheServersAnswer() throws Exception {
        start();
        WdPayTest.login(this);
        press("上报角色");
        // Strips "submit ok " and parses the rest as the server's JSON answer, which echoes the
        // action and role and carries the logged-in account's uid.
        JSONObject answer = new JSONObject(await("submit ").substring("submit ok ".length()));
        assertEquals("enterServer", answer.getString("action"));
        assertEquals("r1", answer.getString("role_id"));
        assertEquals(api.byName("player01").uid, answer.getString("uid"));
    }

    @Test
    public void submitFailsBeforeInitAndLoginAndWithTheServersMessage() throws Exception {
        start();
        submit("s1");
        // Submitting before login fails with code 104. After login, an empty server id fails with
        // the server's own message.
        assertEquals("submit 104 sdk not login.", await("submit "));
        WdPayTest.login(this);
        game.log.clear();
        submit("");
        assertEquals("submit 104 角色信息不完整", await("submit "));

        // With the server stopped, the relaunched game's init never completes, so submit reports
        // that the SDK is not initialised.
        server.stop(); // init cannot finish
        launch();
        submit("s1");
        assertEquals("submit 104 sdk not initial.", await("submit "));
    }

    @Test
    public void exitContinueThenExitStopsTheHeartbeat() throws Exception {
        start();
        WdPayTest.login(this);
        String uid = api.byName("player01").uid;
        heartbeatPeriod();
        // One heartbeat has been counted while logged in; the same count after the exit below
        // shows that the exit stopped it.
        assertEquals(Integer.valueOf(1), account.heartbeats.get(uid));

        assertNotNull(ball());
        press("退出");
        Dialog confirm = awaitDialog("continue_btn");
        // The ball is hidden while the exit box is on screen and comes back after the player
        // continues.
        assertNull(ball());
        click(confirm, "continue_btn");
        assertEquals("exit 104 user cancel.", await("exit "));
        idle();
        assertNotNull(ball());
        game.log.clear();
        press("退出");
        Dialog exit = awaitDialog("exit_btn");
        click(exit, "exit_btn");
        assertEquals("exit ok init success.", await("exit "));
        // After the exit button the callback reports success and the box is closed.
        assertFalse(exit.isShowing());
        heartbeatPeriod();
        assertEquals(Integer.valueOf(1), account.heartbeats.get(uid));
    }

    @Test
    public void announcementOpensTheInitPageWithItsBridge() throws Exception {
        start();
        press("公告");
        // With no announcement URL from the server, the press opens no page.
        assertNull(notice());

        api.announcementUrl = "http://127.0.0.1:18008/h5/notice.html";
        // Starting again makes init fetch the new URL.
        start();
        press("退出");
        click(awaitDialog("continue_btn"), "continue_btn");
        await("exit ");
        game.log.clear();
        press("公告");
        Dialog d = ShadowDialog.getLatestDialog();
        WebView web = notice();
        assertEquals("http://127.0.0.1:18008/h5/notice.html", shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript bridge is registered as WDH5; its methods are called by reflection
        // because getJavascriptInterface returns a plain Object.
        Object bridge = shadowOf(web).getJavascriptInterface("WDH5");
        bridge.getClass().getMethod("showTitle", String.class).invoke(bridge, "活动公告");
        bridge.getClass().getMethod("setCancelable", boolean.class).invoke(bridge, false);
        idle();
        assertEquals(View.VISIBLE, view(d, "header_rl").getVisibility());
        assertEquals("活动公告", ((android.widget.TextView) view(d, "title_tv")).getText().toString());
        // setCancelable(false) from the page keeps the dialog open on the back key.
        d.onBackPressed();
        assertTrue(d.isShowing());
        bridge.getClass().getMethod("hideTitle").invoke(bridge);
        bridge.getClass().getMethod("exitGame").invoke(bridge);
        assertEquals("exit ok init success.", await("exit "));
        // hideTitle hides the header bar and exitGame runs the game's exit callback, and neither
        // closes the dialog.
        assertEquals(View.GONE, view(d, "header_rl").getVisibility());
        bridge.getClass().getMethod("close").invoke(bridge);
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void keFuPageGetsUseridAndExtendOnlyAfterLogin() throws Exception {
        api.kfQQ = "10001";
        api.kfUrl = "http://127.0.0.1:18008/kf/chat";
        start();
        press("客服");
        // Before login, customer service opens no page.
        assertNull(notice());

        WdPayTest.login(this);
        press("客服"); // no type: the service page that init gave
        Uri page = Uri.parse(shadowOf(notice()).getLastLoadedUrl());
        assertEquals("/kf/chat", page.getPath());
        assertEquals(api.byName("player01").uid, page.getQueryParameter("userid"));
        // extend is Base64-encoded JSON carrying the game id and the role id.
        JSONObject extend = new JSONObject(new String(Base64.decode(page.getQueryParameter("extend"), Base64.DEFAULT)));
        assertEquals("1001", extend.getString("gid"));
        assertEquals("r1", extend.getString("role_id"));

        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("url", "http://127.0.0.1:18008/kf/vip?level=3");
        game.sdk.sdkFollowKeFu(game, params);
        // Type 2 loads the caller's URL, which already has a query, so userid is appended after an
        // ampersand.
        assertTrue(shadowOf(notice()).getLastLoadedUrl().startsWith("http://127.0.0.1:18008/kf/vip?level=3&userid="));
    }
}
