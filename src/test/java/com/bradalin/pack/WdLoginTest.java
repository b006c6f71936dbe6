package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import localserver.WdApi;

import org.json.JSONObject;
import org.junit.Test;

/** Logging in for the first time, from the example game's login button against the local server. */
public class WdLoginTest extends WdTestBase {

    @Test
    public void accountLoginShowsTheServersMessageThenLogsIn() throws Exception {
        WdApi.Account account = api.addAccount("player01", "secret01", "13900000001");
        start();
        Dialog dialog = openLoginDialog();
        click(dialog, "tv_user_login");
        type(dialog, "user_et", "player01");
        type(dialog, "pwd_et", "wrong999");
        click(dialog, "login_btn");
        awaitToast("账号或密码错误");
        assertTrue(dialog.isShowing());

        type(dialog, "pwd_et", "secret01");
        Thread.sleep(1000); // the login button takes one tap a second
        click(dialog, "login_btn");
        JSONObject user = loggedIn("login");
        assertEquals(account.uid, user.getString("userId"));
        assertEquals("player01", user.getString("userName"));
        assertSame(account, api.byToken(user.getString("token")));
        assertFalse(user.getBoolean("isNew"));
        assertFalse(dialog.isShowing());
    }
}
