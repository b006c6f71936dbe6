/*
 * Covers first logins from the example game's login dialog against the local server. The cases
 * are: account and password with a wrong then a right password, phone login that switches to a
 * voice code, a server that wants a real name, a bound phone and a notice before the login
 * callback, an account the server bars, and closing the dialog. Each case reads the game's
 * callback lines and compares the returned user with the server's account.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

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
        // A wrong password keeps the dialog open and shows the server's message 账号或密码错误 (wrong
        // account or password).
        awaitToast("账号或密码错误");
        assertTrue(dialog.isShowing());

        type(dialog, "pwd_et", "secret01");
        Thread.sleep(1000); // the login button takes one tap a second
        click(dialog, "login_btn");
        JSONObject user = loggedIn("login");
        assertEquals(account.uid, user.getString("userId"));
        assertEquals("player01", user.getString("userName"));
        // assertSame: the token maps to the very account object that addAccount returned, not just
        // an equal one.
        assertSame(account, api.byToken(user.getString("token")));
        // isNew is false because the account existed before this login.
        assertFalse(user.getBoolean("isNew"));
        assertFalse(dialog.isShowing());
        assertTrue(SdkConfig.isSwitchStatus()); // the answer's float switch
    }

    @Test
    public void phoneLoginByVoiceCodeRegistersTheNumber() throws Exception {
        // voiceWait sets the point in the code countdown where the voice-code offer appears, which
        // the loop below waits for; floatOn false is checked at the end as a false float switch.
        api.voiceWait = 59;
        api.floatOn = false;
        start();
        Dialog dialog = openLoginDialog();
        type(dialog, "phone_et", "13700000002");
        click(dialog, "code_btn");
        awaitToast("验证码已发送");
        String smsCode = api.lastCode("13700000002");
        for (int i = 0; i < 40 && view(dialog, "tv_record_code").getVisibility() != View.VISIBLE; i++) {
            idle(); // the offer shows when the countdown reaches voice_wait
        }
        assertEquals(View.VISIBLE, view(dialog, "tv_record_code").getVisibility());
        click(dialog, "tv_record_code");
        click(awaitDialog("btn_use_voice_code"), "btn_use_voice_code");
        awaitToast("语音验证码已拨出，请注意接听");
        // The voice call issues a new code, so lastCode now differs from the SMS code.
        String voiceCode = api.lastCode("13700000002");
        assertNotEquals(smsCode, voiceCode);

        // Picks a code that is sure to be wrong: 000000, or 111111 if the SMS code happened to be
        // 000000.
        type(dialog, "code_et", smsCode.equals("000000") ? "111111" : "000000");
        click(dialog, "login_btn");
        awaitToast("验证码错误");
        assertTrue(dialog.isShowing());
        // Logs in with the voice code, one second after the failed tap because of the button's
        // one-tap-a-second limit.
        type(dialog, "code_et", voiceCode);
        Thread.sleep(1000);
        click(dialog, "login_btn");
        JSONObject user = loggedIn("login");
        WdApi.Account account = api.byToken(user.getString("token"));
        assertEquals("13700000002", account.mobile);
        assertEquals(account.uname, user.getString("userName"));
        // The number had no account, so this login registers it: isNew is true and the user name
        // is the new server account's name.
        assertTrue(user.getBoolean("isNew"));
        assertFalse(SdkConfig.isSwitchStatus());
    }

    @Test
    public void serverAsksForRealNameBoundPhoneAndNoticeBeforeTheLoginCallback() throws Exception {
        // The server requires real name and sends a login notice, and the account has no phone.
        // Real name, phone binding and the notice's confirm therefore all come, in that order,
        // before the game hears of the login.
        api.realNameRequired = true;
        api.loginNoticeUrl = "http://127.0.0.1:18008/notice.html";
        WdApi.Account account = api.addAccount("player02", "secret02", null);
        start();
        submitAccountLogin("player02", "secret02");
        Dialog realName = awaitDialog("id_card_et");
        type(realName, "name_et", "张三");
        // The ID number has to pass IdCardUtils' digit, date and check-code rules, which
        // WdRulesTest exercises.
        type(realName, "id_card_et", "11010519491231002X");
        click(realName, "commit_btn");
        bindPhone("13600000003");
        click(awaitDialog("btn_confirm"), "btn_confirm");

        JSONObject user = loggedIn("login");
        assertEquals(account.uid, user.getString("userId"));
        assertEquals("张三", account.realName);
        assertEquals("13600000003", account.mobile);
        assertEquals("13600000003", SdkConfig.getMobile());
    }

    @Test
    public void anAccountTheServerBarsGets104AfterItsMessage() throws Exception {
        // enterGame false makes the server refuse entry with authMsg; the game gets 104 with that
        // message only after 确定 (OK) is tapped on the message dialog.
        api.enterGame = false;
        api.authMsg = "该账号已被限制登录";
        api.addAccount("player04", "secret04", "13900000004");
        start();
        submitAccountLogin("player04", "secret04");
        awaitText("该账号已被限制登录");
        awaitText("确定").performClick();
        assertEquals("login 104 该账号已被限制登录", await("login"));
    }

    @Test
    public void closingTheLoginDialogCancels() throws Exception {
        start();
        // close_rl closes the dialog, and the game gets 105 with 用户取消登录 (user cancelled login).
        click(openLoginDialog(), "close_rl");
        assertEquals("login 105 用户取消登录！", await("login"));
    }
}
