/*
 * Covers what happens around a login: pressing login before init is done, the auto-login bar using
 * the stored token after a logout, and an expired token that sends the bar to the account picker.
 * It also covers the history picker's choose, delete and other-login paths, switching account, and
 * the config and named events the game receives. Logins go through the example game's buttons. The
 * picker's rows come from the latest PopupWindow and are found by resource name.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import localserver.WdApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Login before init, logging in again (auto-login bar, history picker), switch account, logout, config and events. */
public class WdSessionTest extends WdTestBase {

    @Test
    public void loginBeforeInitFinishesRunsOnceInitSucceeds() throws Exception {
        launch();
        // Login is pressed right after launch: no init line yet, and the login dialog shows once
        // init reports ok.
        press("登录");
        assertFalse(game.log.toString(), game.log.contains("init"));
        awaitDialog("login_btn");
        assertTrue(await("init").startsWith("init ok"));
    }

    @Test
    public void afterLogoutTheLoginDialogShowsThenTheAutoLoginBarLogsInWithTheStoredToken() throws Exception {
        WdApi.Account a = api.addAccount("player11", "secret11", "13911111111");
        WdApi.Account b = api.addAccount("player12", "secret12", "13911111112");
        start();
        accountLogin("player11", "secret11");
        // 注销 logs out; player12 then logs in, so its token becomes the stored one.
        press("注销");
        assertEquals("logout", await("logout"));
        JSONObject first = accountLogin("player12", "secret12");

        game.log.clear();
        // Pressing 登录 shows the bar for the stored account and logs in with no taps; the server
        // issues a new token for the same account.
        press("登录");
        Dialog bar = awaitDialog("user_name_tv");
        JSONObject again = loggedIn("login");
        assertEquals(b.uid, again.getString("userId"));
        assertNotEquals(first.getString("token"), again.getString("token"));
        assertSame(b, api.byToken(again.getString("token")));
        // The bar closes by itself after the login.
        assertFalse(bar.isShowing());
        assertNotEquals(a.uid, again.getString("userId"));
    }

    @Test
    public void anExpiredTokenTakesTheAutoLoginBackToTheAccountPicker() throws Exception {
        WdApi.Account a = api.addAccount("player13", "secret13", "13911111113");
        start();
        accountLogin("player13", "secret13");
        // With the account's tokens revoked on the server, the bar's login fails and the account
        // picker (hl_enter_btn) opens with no login callback.
        api.revokeTokens(a);
        game.log.clear();
        press("登录");
        awaitDialog("user_name_tv");
        awaitDialog("hl_enter_btn");
        assertFalse(game.log.toString(), game.log.stream().anyMatch(l -> l.startsWith("login")));
    }

    @Test
    public void historyPickerPicksDeletesAndOffersOtherLogin() throws Exception {
        WdApi.Account a = api.addAccount("player21", "secret21", "13922222221");
        api.addAccount("player22", "secret22", "13922222222");
        start();
        accountLogin("player21", "secret21");
        press("注销");
        accountLogin("player22", "secret22");

        game.log.clear();
        press("登录");
        // From the bar, switch_account_btn opens the picker with one history account already
        // selected.
        click(awaitDialog("switch_account_btn"), "switch_account_btn");
        Dialog picker = awaitDialog("hl_enter_btn");
        String selected = ((TextView) view(picker, "hl_selected_account")).getText().toString();
        click(picker, "hl_selected_rl");
        // The popup lists both accounts that logged in; the loop clicks the one that is not
        // selected.
        ViewGroup list = popupList();
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (!selected.equals(((TextView) item.findViewById(id("hl_item_account"))).getText().toString())) {
                item.performClick();
            }
        }
        click(picker, "hl_enter_btn");
        assertEquals(a.uid, loggedIn("login").getString("userId"));

        game.log.clear();
        press("切换账号");
        picker = awaitDialog("hl_enter_btn");
        click(picker, "hl_selected_rl");
        // Deletes the second row's account from the history, leaving one in LoginHistoryManager.
        popupList().getChildAt(1).findViewById(id("hl_item_delete_rl")).performClick();
        assertEquals(1, LoginHistoryManager.getInstance().getAccounts().size());
        // Choosing another login and then closing that dialog cancels the switch with 105 and
        // 用户取消切换帐号 (user cancelled switch).
        click(picker, "hl_other_login_tv");
        click(awaitDialog("login_btn"), "close_rl");
        assertEquals("switch 105 用户取消切换帐号！", await("switch"));
    }

    @Test
    public void switchAccountReportsTheChosenAccount() throws Exception {
        WdApi.Account a = api.addAccount("player31", "secret31", "13933333331");
        start();
        accountLogin("player31", "secret31");
        // 切换账号 (switch account) opens the picker; entering with the only history account reports
        // it through the switch callback.
        press("切换账号");
        click(awaitDialog("hl_enter_btn"), "hl_enter_btn");
        JSONObject user = loggedIn("switch");
        assertEquals(a.uid, user.getString("userId"));
        assertSame(a, api.byToken(user.getString("token")));
    }

    @Test
    public void configAndNamedEventsReachTheGame() throws Exception {
        start();
        press("配置");
        // The config line is "config " followed by JSON with the server address and gid.
        JSONObject config = new JSONObject(await("config").substring("config ".length()));
        assertEquals("http://127.0.0.1:18008", config.getString("server"));
        assertEquals("1001", config.getString("gid"));
        // The init_success event reaches the game with a classfield map whose common entry starts
        // a JSON object.
        assertTrue(game.log.toString(), game.log.stream().anyMatch(l -> l.startsWith("event init_success {classfield={\"common\"")));
    }

    private ViewGroup popupList() throws InterruptedException {
        // Calls idle first so the popup opened by the last click is showing, then returns its list
        // container by id.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView().findViewById(id("hl_popup_list_ll"));
    }

    /**
     * Resolves a view id from its resource name against the game activity.
     */
    private int id(String name) {
        return ResourceUtil.getViewId(name, game);
    }
}
