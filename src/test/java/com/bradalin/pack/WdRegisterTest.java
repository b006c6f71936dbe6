/*
 * Registers and logs in through the login dialog's other paths. These are an account with the
 * server's generated name followed by a phone bind, a phone number with its SMS code and a
 * password, finding a password that then logs in, one-key login with the SIM's number, and
 * btn_taptap login. Each case compares the game's login callback with the account the local server
 * now holds.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.TextView;

import localserver.WdApi;

import org.json.JSONObject;
import org.junit.Test;

/** Registering from the login dialog, finding a password, one-key and TapTap login through their stand-ins. */
public class WdRegisterTest extends WdTestBase {

    @Test
    public void registerAccountWithTheServersRandomNameThenConfirmAndBindPhone() throws Exception {
        start();
        Dialog dialog = openLoginDialog();
        click(dialog, "account_reg_btn");
        TextView name = (TextView) view(dialog, "user_et");
        // The name field fills once the server's random name arrives; up to 200 rounds are
        // allowed.
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            idle();
        }
        String uname = name.getText().toString();
        // Names are wd followed by eight digits, for example wd12345678.
        assertTrue(uname, uname.matches("wd\\d{8}"));
        ((CheckBox) view(dialog, "agree_checkbox")).setChecked(true);
        // Registration needs the agreement box checked; 进入游戏 (enter game) and a phone bind then
        // come before the login callback.
        click(dialog, "reg_btn");
        awaitText("进入游戏").performClick();
        bindPhone("13955555555");

        JSONObject user = loggedIn("login");
        WdApi.Account account = api.byName(uname);
        assertEquals(account.uid, user.getString("userId"));
        assertEquals(uname, user.getString("userName"));
        assertTrue(user.getBoolean("isNew"));
        assertEquals("13955555555", account.mobile);
    }

    @Test
    public void registerPhoneWithTheSmsCode() throws Exception {
        start();
        Dialog dialog = openLoginDialog();
        click(dialog, "phone_reg_btn");
        type(dialog, "phone_et", "13966666666");
        click(dialog, "code_btn");
        awaitToast("验证码已发送");
        // The code typed is the one the server recorded for this number after code_btn.
        type(dialog, "code_et", api.lastCode("13966666666"));
        type(dialog, "pwd_et", "secret66");
        // hidden, as the closed eye says
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((TextView) view(dialog, "pwd_et")).getInputType());
        ((CheckBox) view(dialog, "agree_checkbox")).setChecked(true);
        click(dialog, "reg_btn");

        JSONObject user = loggedIn("login");
        WdApi.Account account = api.byMobile("13966666666");
        assertEquals(account.uid, user.getString("userId"));
        // The server account keeps the password typed at registration.
        assertEquals("secret66", account.password);
        assertTrue(user.getBoolean("isNew"));
    }

    @Test
    public void findPasswordSetsANewOneThatLogsIn() throws Exception {
        WdApi.Account account = api.addAccount("player77", "secret77", "13977777777");
        start();
        Dialog dialog = openLoginDialog();
        click(dialog, "tv_user_login");
        click(dialog, "find_pwd_btn");
        awaitText("请输入手机号").setText("13977777777");
        awaitText("获取验证码").performClick();
        awaitToast("验证码已发送");
        awaitText("请输入验证码").setText(api.lastCode("13977777777"));
        // The new password must be 6 to 16 characters, as the hint says; newpass77 has 9.
        awaitText("请设置6-16位新密码").setText("newpass77");
        Thread.sleep(1000); // one tap a second on this page's buttons
        awaitText("重置密码").performClick();
        awaitToast("密码重置成功，请牢记密码哟!");
        // The server account now holds the new password, and the login dialog then accepts it.
        assertEquals("newpass77", account.password);

        type(dialog, "user_et", "player77");
        type(dialog, "pwd_et", "newpass77");
        click(dialog, "login_btn");
        assertEquals(account.uid, loggedIn("login").getString("userId"));
    }

    @Test
    public void oneKeyLoginLogsInTheSimsNumber() throws Exception {
        // With a one-key app id set, the 登录 button logs in without any dialog taps, and the
        // server's carrierPhone gets a new account.
        api.oneKeyAppId = "wd-onekey-app";
        start();
        press("登录");
        JSONObject user = loggedIn("login");
        WdApi.Account account = api.byMobile(api.carrierPhone);
        assertEquals(account.uid, user.getString("userId"));
        assertTrue(user.getBoolean("isNew"));
    }

    @Test
    public void tapTapLoginNeedsNoPhone() throws Exception {
        start();
        click(openLoginDialog(), "btn_taptap");
        JSONObject user = loggedIn("login");
        WdApi.Account account = api.byToken(user.getString("token"));
        // The server account made by btn_taptap records a tapKid beginning with kid-wdtapclient-,
        // and no phone bind comes before the login callback.
        assertTrue(account.tapKid.startsWith("kid-wdtapclient-"));
        assertEquals(account.uname, user.getString("userName"));
    }
}
