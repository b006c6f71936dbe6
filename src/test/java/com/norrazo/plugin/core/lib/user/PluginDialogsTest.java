/*
 * Each test builds a plugin dialog or widget directly on the game activity after the shared start
 * has registered and logged in. It then drives the buttons and reads the outcome from toasts, the
 * WebView shadow or whether the dialog is still showing. Server steps go through NetApi with the
 * Answer callback, and SMS codes are read from what the local server recorded.
 */
package com.norrazo.plugin.core.lib.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norrazo.plugin.ChannelGameStart;
import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.account.ResetPwdDialog;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.widgets.PrivacyView;
import com.norrazo.plugin.windows.H5GameWebView;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The plugin's own dialogs opened as their constructors say: reset password, customer service, the privacy page
 * and the agreement widget.
 */
public class PluginDialogsTest extends ChannelGameStart {

    @Test
    public void resetPasswordChecksTheEntriesThenUpdatesIt() {
        // The phone is bound first with its own SMS code; sendSms then asks for the code the reset
        // dialog is given.
        String phone = "13800000001";
        NetApi.bindPhoneSms(phone, new Answer());
        loop(() -> api.smsCode(phone) != null);
        Answer bound = new Answer();
        NetApi.bindPhone(phone, api.smsCode(phone), bound);
        loop(() -> bound.data != null);
        NetApi.sendSms(phone, new Answer());
        loop(() -> api.smsCode(phone) != null);
        ResetPwdDialog dialog = new ResetPwdDialog(game, "player 1&", phone, api.smsCode(phone));
        dialog.show();
        // Back asks for confirmation; cancelling that prompt leaves the reset dialog open.
        click(dialog.findViewById(R.id.sdk007_btn_tv_back));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sdk007_exit_cancel).performClick();
        assertTrue(dialog.isShowing());
        // An empty second entry is refused first, then a mismatch, then a length below six; e.g.
        // "abc12" has 5 characters.
        assertEquals("密码不能为空", confirm(dialog, "newpass1", ""));
        assertEquals("两次密码不相同", confirm(dialog, "newpass1", "newpass2"));
        assertEquals("账号密码应该长度应该大于6位", confirm(dialog, "abc12", "abc12"));
        // " newpass1 " passes against "newpass1", so the entries are trimmed before comparing, and
        // a successful update closes the dialog.
        confirm(dialog, " newpass1 ", "newpass1");
        loop(() -> !dialog.isShowing());
    }

    @Test
    public void customerServiceStylesItsIframeUntilThePageConfirms() {
        KeFuDialog dialog = new KeFuDialog(game);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        H5GameWebView page = dialog.findViewById(R.id.wb_sdk007_float);
        // The customer service page comes from the local server with the agent id in its query.
        assertEquals(server.baseUrl() + "/007/kefu.html?agentId=1001", web(page).getLastLoadedUrl());
        pageFinished(page);
        // After loading, the dialog evaluates a script aimed at the YSF-IFRAME-LAYER element and
        // reads the result in its callback.
        assertTrue(web(page).getLastEvaluatedJavascript().contains("'YSF-IFRAME-LAYER'"));
        ValueCallback<String> first = web(page).getLastEvaluatedJavascriptCallback();
        // 客服 iframe 还没有出现：再设一次
        first.onReceiveValue("null");
        ValueCallback<String> second = web(page).getLastEvaluatedJavascriptCallback();
        assertNotSame(first, second);
        second.onReceiveValue("\"width: 100%; height: 100% !important\"");
        // A style string as the result ends the retries: no new script is evaluated.
        assertSame(second, web(page).getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void privacyAgreementIsKeptAndItsPageComesFromTheServer() {
        PrivacyView view = new PrivacyView(game, null);
        CheckBox agree = view.findViewById(R.id.cb_sdk007_agree_agreement);
        assertFalse(view.getAgreementStatus());
        // Asking for the status while unchecked returns false and shows this toast.
        assertEquals("请先同意用户协议", toastText());
        agree.setChecked(true);
        assertTrue(view.getAgreementStatus());
        // 服务器的隐私地址不是组件认可的那个：新组件不恢复勾选；标记为 1 时恢复
        loop(() -> SharedPreferencesUtils.getInstance().getPrivacyUrlState(game) == 2);
        assertFalse(((CheckBox) new PrivacyView(game, null).findViewById(R.id.cb_sdk007_agree_agreement)).isChecked());
        SharedPreferencesUtils.getInstance().putPrivacyUrlState(game, 1);
        assertTrue(((CheckBox) new PrivacyView(game, null).findViewById(R.id.cb_sdk007_agree_agreement)).isChecked());

        view.findViewById(R.id.tv_sdk007_privacy).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wb_sdk007_privacy);
        // The privacy page is served by the local server while it runs; once it is stopped a new
        // dialog loads the fixed fallback address.
        loop(() -> (server.baseUrl() + "/007/privacy.html").equals(web(page).getLastLoadedUrl()));
        server.stop();
        new PravacyDialog(game).show();
        WebView fallback = ShadowDialog.getLatestDialog().findViewById(R.id.wb_sdk007_privacy);
        loop(() -> "https://h5.privacy-portal.example/personal".equals(web(fallback).getLastLoadedUrl()));
    }

    /** Types both entries, presses confirm; the toast it shows. */
    private static String confirm(ResetPwdDialog dialog, String first, String second) {
        ((EditText) dialog.findViewById(R.id.et_sdk007_reset_pwd_first)).setText(first);
        ((EditText) dialog.findViewById(R.id.et_sdk007_reset_pwd_second)).setText(second);
        // click resets the click guard and toast spacing, so each confirm counts and shows its own
        // toast.
        click(dialog.findViewById(R.id.sdk007_btn_confirm));
        return toastText();
    }

    /**
     * Callback for the NetApi calls; data is volatile so the test's waiting loop sees the value
     * set by the response thread.
     */
    private static class Answer extends JsonCallback<String> {
        volatile String data;

        public void onError(Exception e) {
        }

        public void onResponse(String data) {
            // String.valueOf turns a null body into "null", so any response at all makes data
            // non-null.
            this.data = String.valueOf(data);
        }
    }
}
