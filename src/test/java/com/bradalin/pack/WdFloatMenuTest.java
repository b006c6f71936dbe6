/*
 * Drives the float ball's menu after a login and checks what each entry opens: the account centre
 * with its masked phone, copy-to-clipboard and privacy page, the bind and password dialogs, the
 * notice and service entries, and logging out. A second case logs in through btn_taptap, so the
 * account has no phone. It then binds one from the account centre and checks the number in
 * SdkConfig and on the server's account for the current token.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import localserver.WdApi;

import org.json.JSONObject;
import org.junit.Test;

/** J8 the float ball's menu and J12 the account centre, J9 binding a phone from it. */
public class WdFloatMenuTest extends WdAccountTestBase {

    /**
     * Reads the shown text of the view found by resource name in the dialog; the cast fails if
     * that id names a view that is not a TextView.
     */
    private static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    @Test
    public void menuOpensTheAccountScreensAndSwitchingAccountLogsOut() throws Exception {
        // The service dialog later shows this QQ value and dials this phone number.
        api.kfQQ = "0123";
        api.kfPhone = "400-000-0000";
        JSONObject user = login("13900000002");
        click(menu(), "ll_my");
        Dialog mine = awaitDialog("item_version");
        String uid = user.getString("userId");
        assertEquals(uid, text(mine, "tv_current_account_value"));
        // The bound phone keeps its first three and last four digits, so 13900000002 shows as
        // 139****0002.
        assertEquals("139****0002", text(mine, "tv_bind_phone_value"));
        // 未认证 reads "not verified", the real-name state of this account.
        assertEquals("未认证", text(mine, "tv_real_name_value"));
        assertEquals("v2.1.0", text(mine, "tv_version_value"));
        // Tapping the account row copies the user id to the clipboard, confirmed by the 复制成功
        // (copied) toast.
        click(mine, "item_current_account");
        awaitToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The privacy row reuses the same dialog: its title changes, and its content area holds a
        // WebView loading the privacy URL held in SdkConfig.
        click(mine, "item_privacy_agreement");
        assertEquals("隐私协议", text(mine, "title_tv"));
        assertEquals(SdkConfig.getPrivacyUrl(), shadowOf(find(view(mine, "rl_content"), WebView.class)).getLastLoadedUrl());
        ((MineDialog) mine).dialogDismiss(); // the page's WDH5.dialogDismiss()
        idle();
        assertFalse(mine.isShowing());

        // Each menu entry opens its own dialog, recognised by a view id only it has; dismissing
        // each one leaves the menu free for the next tap.
        click(menu(), "ll_bind");
        awaitDialog("verify_code_btn").dismiss();
        click(menu(), "ll_password");
        awaitDialog("reset_pwd_btn").dismiss();
        // With no notice from the server, this entry only shows the toast 暂时没有公告 (no notice for
        // now).
        click(menu(), "ll_notice");
        awaitToast("暂时没有公告");
        click(menu(), "ll_service");
        Dialog service = awaitDialog("item_qq");
        assertEquals("0123", text(service, "tv_qq_value"));
        // The QQ row answers 暂无有效客服QQ (no valid service QQ) even though 0123 is shown, so that
        // value does not pass the SDK's check.
        click(service, "item_qq");
        awaitToast("暂无有效客服QQ");
        assertEquals("", text(service, "tv_email_value")); // init sent no address
        click(service, "item_email");
        awaitToast("客服邮箱无效");
        // The phone row asks for confirmation, and a yes starts an activity whose data is tel:
        // followed by the number set on the server.
        click(service, "item_phone");
        answer(true);
        assertEquals("tel:400-000-0000", shadowOf(game).getNextStartedActivity().getDataString());
        service.dismiss();

        // Logging out also needs a yes; it reports logout to the game and removes the float ball.
        click(menu(), "ll_logout");
        answer(true);
        await("logout");
        assertNull(ball());
    }

    @Test
    public void accountWithoutPhoneBindsOneFromTheAccountCentre() throws Exception {
        // A btn_taptap login leaves the account without a phone, so the menu's bind entry refuses
        // with 未绑定手机号 (no phone bound).
        start();
        click(openLoginDialog(), "btn_taptap");
        loggedIn("login");
        idle();
        Dialog menu = menu();
        click(menu, "ll_bind");
        awaitToast("未绑定手机号");
        click(menu, "ll_my");
        Dialog mine = awaitDialog("item_version");
        assertEquals("未绑定", text(mine, "tv_bind_phone_value"));
        click(mine, "item_bind_phone");
        Dialog bind = awaitDialog("commit_btn");

        // This account already owns 13900000003, so binding that number to the current account
        // must fail with 该手机号已绑定其他账号 (bound to another account).
        WdApi.Account other = api.addAccount("player03", "secret3", "13900000003");
        type(bind, "phone_et", other.mobile);
        click(bind, "code_btn");
        // Waits up to 500 rounds for the server to record a code for the number, because the code
        // request finishes asynchronously.
        for (int i = 0; i < 500 && api.lastCode(other.mobile) == null; i++) {
            idle();
        }
        type(bind, "code_et", api.lastCode(other.mobile));
        click(bind, "commit_btn");
        awaitToast("该手机号已绑定其他账号");

        type(bind, "phone_et", "13900000004");
        Thread.sleep(1000); // one tap a second
        click(bind, "code_btn");
        for (int i = 0; i < 500 && api.lastCode("13900000004") == null; i++) {
            idle();
        }
        type(bind, "code_et", api.lastCode("13900000004"));
        Thread.sleep(1000);
        click(bind, "commit_btn");
        // A successful bind closes the account centre and updates both SdkConfig's mobile and the
        // server's account behind the current token.
        awaitToast("绑定成功！");
        idle();
        assertFalse(mine.isShowing());
        assertEquals("13900000004", SdkConfig.getMobile());
        assertEquals("13900000004", api.byToken(SdkConfig.getAccessToken()).mobile);
        // Reopening the bind entry now shows the bind dialog with the new masked number,
        // 139****0004, instead of the no-phone toast.
        click(menu(), "ll_bind");
        assertEquals("139****0004", text(awaitDialog("verify_code_btn"), "tv_bind_phone_value"));
    }
}
