/*
 * Drives the account dialogs through the SDK's views against the local test server: changing the
 * bound phone, resetting the password, the real-name form raised by the heartbeat with the minor's
 * tips and timed exit, and account deletion. Each flow first trips the form's own checks with an
 * empty, mismatched or wrong entry and reads the toast. It then completes the form with the code
 * the server recorded for the phone and checks the result in the server's account records.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import localserver.WdApi;

import org.json.JSONObject;
import org.junit.Test;

/** J10 change of the bound phone, J13 password reset, J11/J24 the heartbeat's real-name form and tips, J22 deletion. */
public class WdAccountFlowTest extends WdAccountTestBase {
    /**
     * In these tests the change-phone and deletion forms accept ADULT_ID, while MINOR_ID typed
     * into the real-name form brings up the minor's tips.
     */
    private static final String ADULT_ID = "11010519491231002X";
    private static final String MINOR_ID = "110105201506011238";

    /**
     * Id of the last button pressed through tap, used only to decide whether the next tap must
     * wait.
     */
    private String lastTap;

    /** Presses a button of the dialog (a second tap on the same button waits out the one-tap-a-second guard). */
    private void tap(Dialog d, String id) throws Exception {
        // Only a repeat of the same button waits. In the change-phone test the sequence submit,
        // code button, submit runs without a pause, while the submit that follows straight after
        // waits one second.
        if (id.equals(lastTap)) {
            Thread.sleep(1000);
        }
        lastTap = id;
        click(d, id);
        idle();
    }

    /** Asks for a code with the dialog's button and types the one the server sent to the phone. */
    private void code(Dialog d, String button, String field, String phone) throws Exception {
        // Clears earlier toasts so the await below can't match a "code sent" toast left from a
        // previous request.
        org.robolectric.shadows.ShadowToast.reset();
        tap(d, button);
        awaitToast("验证码已发送");
        type(d, field, api.lastCode(phone));
    }

    @Test
    public void changeBoundPhoneVerifiesTheOldOneThenTakesTheNewWithNameAndId() throws Exception {
        login("13900000005");
        click(menu(), "ll_bind");
        Dialog change = awaitDialog("verify_code_btn");
        tap(change, "verify_submit_btn");
        awaitToast("请输入验证码！");
        code(change, "verify_code_btn", "verify_code_et", "13900000005");
        // Saved before the wrong code is typed, so the real one can be entered after the error
        // toast.
        String sent = api.lastCode("13900000005");
        type(change, "verify_code_et", "000000");
        tap(change, "verify_submit_btn");
        awaitToast("验证码错误");
        type(change, "verify_code_et", sent);
        tap(change, "verify_submit_btn");
        // The second page appears only after a server round trip, so the loop idles up to 100
        // times until it shows.
        for (int i = 0; i < 100 && !view(change, "change_page_container").isShown(); i++) {
            idle();
        }
        assertTrue(view(change, "change_page_container").isShown());

        type(change, "change_phone_et", "13900000006");
        type(change, "change_name_et", "张三");
        type(change, "change_id_card_et", "110105194912310021");
        tap(change, "change_submit_btn");
        // This ID differs from ADULT_ID only in its last character and is rejected before any code
        // is asked for.
        awaitToast("身份证号码格式错误，请检查后重新输入！");
        type(change, "change_id_card_et", ADULT_ID);
        code(change, "change_code_btn", "change_code_et", "13900000006");
        tap(change, "change_submit_btn");
        awaitToast("换绑成功！");
        assertEquals("13900000006", SdkConfig.getMobile());
        WdApi.Account a = api.byMobile("13900000006");
        assertEquals("张三", a.realName);
        // The server moved the account to the new number, so the old one no longer finds it.
        assertNull(api.byMobile("13900000005"));
    }

    @Test
    public void resetPasswordChecksTheFormThenTheServerSetsIt() throws Exception {
        login("13900000007");
        click(menu(), "ll_password");
        Dialog reset = awaitDialog("reset_pwd_btn");
        assertEquals("139****0007", ((TextView) view(reset, "tv_phone_value")).getText().toString());
        code(reset, "code_btn", "code_et", "13900000007");
        type(reset, "pwd_et", "newpass1");
        type(reset, "pwd_confirm_et", "newpass2");
        tap(reset, "reset_pwd_btn");
        awaitToast("两次输入的密码不一致！");
        type(reset, "pwd_confirm_et", "newpass1");
        // The confirm field now matches, so this submit gets past the form and fails only on the
        // code.
        type(reset, "code_et", "000000");
        tap(reset, "reset_pwd_btn");
        awaitToast("验证码错误");
        // Asks for a fresh code, which the next submit uses.
        code(reset, "code_btn", "code_et", "13900000007");
        tap(reset, "reset_pwd_btn");
        awaitToast("密码重置成功，请牢记密码哟!");
        assertEquals("newpass1", api.byMobile("13900000007").password);
    }

    @Test
    public void heartbeatAsksForTheRealNameAndStopsAMinorTenSecondsAfterTheTips() throws Exception {
        LoginController.getInstance().stop(); // the polling of an earlier test's login
        api.authStep = "1";
        login("13900000008");
        press("退出");
        click(awaitDialog("continue_btn"), "continue_btn");
        // Continuing at the exit box reports 104 and keeps the game running; clearing the log
        // leaves the later exit line as the only one await can find.
        assertTrue(await("exit").startsWith("exit 104"));
        game.log.clear();

        api.realNameRequired = true;
        // Moves the main looper's clock 61 s so the heartbeat reaches the server, which now
        // answers that the real name is required.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dialog realName = awaitDialog("id_card_et");
        type(realName, "name_et", "李小明");
        type(realName, "id_card_et", MINOR_ID);
        tap(realName, "commit_btn");
        Dialog tips = awaitDialog("tips_tv");
        assertEquals("您是未成年人，当前时段不能进入游戏", ((TextView) view(tips, "tips_tv")).getText().toString());
        // For a minor the tips show no close button.
        assertFalse(view(tips, "close_rl").isShown());
        awaitToast("10秒后将自动退出游戏。");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(await("exit").startsWith("exit ok"));
        // The server counted exactly one heartbeat for this account.
        assertEquals(1, (int) account.heartbeats.get(api.byMobile("13900000008").uid));

        tips.dismiss();
        click(menu(), "ll_my");
        Dialog mine = awaitDialog("item_real_name");
        assertEquals("已实名", ((TextView) view(mine, "tv_real_name_value")).getText().toString());
        click(mine, "item_real_name");
        // The detail rows show the stored name and ID masked, keeping the name's first character
        // and the ID's first and last four digits.
        assertEquals("李**", ((TextView) view(mine, "tv_native_sub")).getText().toString());
        assertEquals("1101********1238", ((TextView) view(mine, "tv_native_extra")).getText().toString());
    }

    @Test
    public void deletionAsOpenedByItsConstructorAppliesWithCodeNameAndIdThenLogsOut() throws Exception {
        JSONObject user = login("13900000009");
        // Built and shown directly rather than opened from the menu.
        AccountDeleteDialog delete = new AccountDeleteDialog(game);
        delete.show();
        Dialog d = awaitDialog("continue_btn");
        // Continue stays disabled until the agreement box is ticked.
        assertFalse(view(d, "continue_btn").isEnabled());
        ((CheckBox) view(d, "agreement_checkbox")).performClick();
        click(d, "continue_btn");
        assertTrue(view(d, "apply_page_container").isShown());
        assertEquals("139****0009", ((TextView) view(d, "tv_delete_phone_value")).getText().toString());
        code(d, "code_btn", "code_et", "13900000009");
        tap(d, "submit_btn");
        awaitToast("请输入姓名！");
        type(d, "name_et", "王五");
        type(d, "id_card_et", ADULT_ID);
        String code = api.lastCode("13900000009");
        type(d, "code_et", "000000");
        tap(d, "submit_btn");
        // A submit that passes the form's checks asks for confirmation in an alert before it goes
        // to the server.
        answer(true);
        awaitToast("验证码错误");
        type(d, "code_et", code);
        tap(d, "submit_btn");
        answer(true);
        awaitToast("注销申请提交成功");
        // A successful deletion application logs the player out, and the server no longer resolves
        // the old token.
        await("logout");
        assertTrue(account.deleteApplications.contains(user.getString("userId")));
        assertNull(api.byToken(user.getString("token")));
    }
}
