/*
 * Tests reach the H5 panel through openPanel: press 创建角色 so a role report reaches the local
 * server, wait for the view tagged sdk007_float_ball in the game window, click it, idle the looper
 * and take the WebView from JYwanFloatDialog.instance. They then act as the page by calling the
 * H5GameJsInterface registered as androidUtils. What the plugin sends back is read from the
 * WebView's last loaded URL, where androidCallJs javascript: URLs land. Payments are checked
 * against the local server's order records and settled with markPaid, and install fakes installed
 * apps so the plugin picks the app or browser path.
 */
package com.norrazo.plugin.core.lib.floatView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.example.game.ChannelGameActivity;
import com.example.game.Launcher;
import com.norrazo.plugin.ChannelGameStart;
import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.pay.Pay007WebViewDialog;
import com.norrazo.plugin.core.lib.user.JYwanFloatDialog;
import com.norrazo.plugin.core.lib.user.SDK007VipDialog;
import com.norrazo.plugin.windows.H5GameJsInterface;
import com.norrazo.plugin.windows.H5GameWebView;
import com.norrazo.lib.SDK007Manager;
import com.tencent.smtt.sdk.WebChromeClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The float ball after a role report and the H5 panel it opens: its address, the role pushed on load, the page's
 * requests (window.androidUtils) with their results sent back, its file chooser.
 */
public class FloatPanelTest extends ChannelGameStart {

    @Test
    public void ballShowsAfterRoleReportHidesOnPauseAndOpensThePanel() {
        // No ball exists until a role has been reported.
        assertNull(ball());
        Launcher.press(game, "创建角色");
        loop(() -> !api.roleReports.isEmpty());
        final View ball = ball();
        assertEquals(View.VISIBLE, ball.getVisibility());
        // Both the lifecycle and the activity records are set to paused, as on a device; the ball
        // then goes GONE and comes back once both are unpaused.
        controller.pause();
        markPaused(true);
        loop(() -> ball.getVisibility() == View.GONE);
        markPaused(false);
        controller.resume();
        loop(() -> ball.getVisibility() == View.VISIBLE);
        ball.performClick();
        // Clicking the ball shows the panel and registers it on EventBus; the base class's stop
        // dismisses it so it unregisters again.
        assertTrue(JYwanFloatDialog.instance.isShowing());
        assertTrue(EventBus.getDefault().isRegistered(JYwanFloatDialog.instance));
    }

    @Test
    public void panelLoadsItsPageWithTheQueryPushesTheRoleAndClosesOnRequest() {
        H5GameWebView page = openPanel();
        String url = web(page).getLastLoadedUrl();
        // The nickname "player 1&" arrives URL-encoded as player%201%26; the token part varies, so
        // only the prefix and fixed query pieces are matched.
        assertTrue(url, url.startsWith(server.baseUrl() + "/007/h5/#/index?appId=12893&agentId=1001&id=1000101&nickname=player%201%26&token="));
        assertTrue(url, url.contains("&notice_switch=0&isInstallApp=0&isGoToDownload=0&sdk_version=") && url.contains("&roleId=1001&v="));
        pageFinished(page);
        // Once the page reports finished, the plugin pushes the role to it as an androidCallJs
        // call of type 18 carrying roleId 1001.
        loop(() -> web(page).getLastLoadedUrl().startsWith("javascript:androidCallJs('{\"type\":18,"));
        assertTrue(web(page).getLastLoadedUrl().contains("\"roleId\":\"1001\""));
        // The page's closePop closes the dialog and also takes it off EventBus.
        js(page).closePop();
        loop(() -> !JYwanFloatDialog.instance.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(JYwanFloatDialog.instance));
    }

    @Test
    public void currencyPayGoesToAlipayUnpaidUntilPaidThenTellsThePage() {
        // With the Alipay package installed the plugin uses the app path, which the server sees as
        // type app and pay_way 6.
        install("com.eg.android.AlipayGphone");
        H5GameWebView page = openPanel();
        js(page).pay("{\"type\":1,\"msg\":{\"pay_amount\":\"6\",\"pay_type\":1}}");
        // PayTask's result code is 6001 here unless a test changes it, which ends in the cancel
        // toast and no javascript: URL sent to the page.
        loop(() -> ShadowToast.getLatestToast() != null && toastText().equals("支付失败：用户取消"));
        assertEquals("app", api.lastOrder().request.get("type"));
        assertEquals("6", api.lastOrder().request.get("pay_way"));
        assertFalse(web(page).getLastLoadedUrl().startsWith("javascript:"));
        // Result code 9000 makes the second attempt succeed, and the page gets type 19 with code
        // 0.
        PayTask.setResultCode("9000");
        try {
            js(page).pay("{\"type\":1,\"msg\":{\"pay_amount\":\"6\",\"pay_type\":1}}");
            loop(() -> web(page).getLastLoadedUrl().equals("javascript:androidCallJs('{\"type\":19,\"code\":0,\"msg\":\"支付成功\"}')"));
        } finally {
            // Restored so later tests see the cancel result again.
            PayTask.setResultCode("6001");
        }
    }

    @Test
    public void weChatPayPollsWhenTheHostSaysTheGameResumed() {
        // With WeChat installed, pay_type 2 opens Pay007WebViewDialog on the server's wxpay page
        // for this order, with the server's /007 base as Referer.
        install("com.tencent.mm");
        H5GameWebView page = openPanel();
        js(page).pay("{\"type\":1,\"msg\":{\"pay_amount\":\"6\",\"pay_type\":2}}");
        loop(() -> ShadowDialog.getLatestDialog() instanceof Pay007WebViewDialog);
        // Idling lets the dialog's WebView load before its URL and headers are read.
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView wxPage = ShadowDialog.getLatestDialog().findViewById(R.id.sdk007_pay_wv);
        assertTrue(shadowOf(wxPage).getLastLoadedUrl().startsWith(server.baseUrl() + "/007/wxpay?order_sn=" + api.lastOrder().orderSn));
        assertEquals(server.baseUrl() + "/007", shadowOf(wxPage).getLastAdditionalHttpHeaders().get("Referer"));
        // The order is marked paid first; onResume, which the host calls when the game comes back,
        // then makes the plugin poll, close the dialog and send type 19 to the page.
        api.markPaid(api.lastOrder().orderSn);
        SDK007Manager.getInstance().onResume();
        loop(() -> !ShadowDialog.getLatestDialog().isShowing());
        loop(() -> web(page).getLastLoadedUrl().contains("\"type\":19"));
    }

    @Test
    public void vipCardIsOrderedThenPaidWithTheChosenWayByQrWithoutTheApp() {
        H5GameWebView page = openPanel();
        // payVip places an order of 30 for product 1 before any pay way is chosen, then shows the
        // VIP dialog.
        js(page).payVip("{\"msg\":{\"product_id\":\"1\"}}");
        loop(() -> ShadowDialog.getLatestDialog() instanceof SDK007VipDialog);
        SDK007VipDialog vip = (SDK007VipDialog) ShadowDialog.getLatestDialog();
        String orderSn = api.lastOrder().orderSn;
        assertEquals("30", api.lastOrder().amount);
        // Alipay is not installed in this test, so choosing it opens another dialog over the VIP
        // one instead of the app; paying the order on the server closes the VIP dialog and reaches
        // the page as type 19.
        vip.findViewById(R.id.btn_sdk007_vip_alipay).performClick();
        loop(() -> ShadowDialog.getLatestDialog() != vip);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        api.markPaid(orderSn);
        loop(() -> !vip.isShowing() && web(page).getLastLoadedUrl().contains("\"type\":19"));
    }

    @Test
    public void pageAsksForAnotherSubAccountOrReloginWhenItsTokenRanOut() {
        // changeChild logs the game out and closes the panel; the same account then logs in again
        // with the login button.
        js(openPanel()).changeChild();
        loop(() -> game.results.contains("afterLogoutSDK"));
        assertFalse(JYwanFloatDialog.instance.isShowing());
        logIn(R.id.btn_sdk007_login);
        // tokenInvalid ends with a logout as the game's last result, closes the panel and also
        // hides the ball.
        js(openPanel()).tokenInvalid();
        loop(() -> game.results.get(game.results.size() - 1).equals("afterLogoutSDK"));
        assertFalse(JYwanFloatDialog.instance.isShowing());
        assertEquals(View.GONE, ball().getVisibility());
    }

    @Test
    public void photoTakenForThePageComesBackThroughTheHost() {
        H5GameWebView page = openPanel();
        // The panel's WebView keeps its cache and database under the app's files directory and
        // never allows mixed content.
        RoboWebSettings settings = (RoboWebSettings) ((android.webkit.WebView) page.getView()).getSettings();
        assertEquals(game.getFilesDir().getAbsolutePath() + "/cache/", settings.getAppCachePath());
        assertEquals(game.getFilesDir().getAbsolutePath() + "/db/", settings.getDatabasePath());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // The camera permission is granted and a camera activity made resolvable, so the chooser's
        // item 1 starts image capture.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "com.example.camera";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        List<Uri[]> answers = new ArrayList<>();
        // answers::add serves as the ValueCallback the page would pass.
        page.getWebChromeClient().onShowFileChooser(page, answers::add, images());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult photo = shadowOf(game).getNextStartedActivityForResult();
        // Capture starts with request code 77200 and writes to a FileProvider URI under
        // sdk007_cache named by digits, e.g. .../sdk007_cache/1700.jpg.
        assertEquals(77200, photo.requestCode);
        Uri file = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(file.toString(), file.toString().matches("content://com.norrazo.plugin.norrazoFileProvider/sdk007_cache/\\d+\\.jpg"));
        // The result comes back as RESULT_OK with null data; the plugin still answers with the URI
        // it put in EXTRA_OUTPUT, since a capture result carries no data of its own.
        shadowOf(game).receiveResult(photo.intent, Activity.RESULT_OK, null);
        loop(() -> !answers.isEmpty());
        assertArrayEquals(new Uri[]{file}, answers.get(0));
    }

    @Test
    public void aGameStartedAgainOpensThePanelOnItsOwnWindow() {
        openPanel();
        // The panel is dismissed and the first game destroyed, but JYwanFloatDialog.instance is
        // static and survives.
        JYwanFloatDialog.instance.dismiss();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ChannelGameActivity.class).setup();
        game = controller.get();
        Launcher.press(game, "初始化");
        loop(() -> game.results.contains("afterInitSDK"));
        openPanel();
        assertTrue(JYwanFloatDialog.instance.isShowing());
        // mContext matching the new activity shows the panel was built for the new game's window.
        assertSame(game, ReflectionHelpers.getField(JYwanFloatDialog.instance, "mContext"));
    }

    /**
     * Presses 创建角色 each time, so a fresh role report precedes every panel opening; the looper is
     * idled so the dialog's views exist before lookup.
     */
    private H5GameWebView openPanel() {
        Launcher.press(game, "创建角色");
        loop(() -> ball() != null && ball().getVisibility() == View.VISIBLE);
        ball().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return JYwanFloatDialog.instance.findViewById(R.id.wb_sdk007_float);
    }

    /**
     * Returns null while no ball is attached to the game window.
     */
    private View ball() {
        return game.getWindow().getDecorView().findViewWithTag("sdk007_float_ball");
    }

    /**
     * The object the plugin registered under the name androidUtils, the same one the page's
     * window.androidUtils calls reach.
     */
    private static H5GameJsInterface js(H5GameWebView page) {
        return (H5GameJsInterface) web(page).getJavascriptInterface("androidUtils");
    }

    /**
     * Only the package name is set; that is enough for the plugin's installed-app check.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * Chooser parameters for opening a single image with capture not requested; title, file name
     * hint and intent are left null.
     */
    private static WebChromeClient.FileChooserParams images() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
