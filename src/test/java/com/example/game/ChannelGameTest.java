/*
 * Drives the channel game's SDK jobs through the game's buttons, against a local server started
 * once per class, and reads the results in order from the game's results list. Each test swaps
 * RxJava's computation scheduler for a TestScheduler, so timed work such as the token watch, order
 * polling and QR polling only advances when tick moves the clock. ChannelGameStart.freshProcess
 * runs before and after every test to reset process-wide SDK state, and tearDown also clears the
 * server's bindPhone flag. Game can serve a replacement config asset through its static config.
 * The dialog, opens, type and click helpers act on the latest showing dialog, and next consumes
 * results through the seen index.
 */
package com.example.game;

import static com.example.game.Launcher.loop;
import static com.example.game.Launcher.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norritro.sdk.impl.ChannelshaoxingNoProxyApplication;
import com.norrazo.lib.channel.pay.PayQrCodeDialog;
import com.norrazo.lib.core.SDKCore;
import com.norrazo.lib.core.UpdateDownloader;
import com.norrazo.lib.listener.Wan91DialogListener;
import com.norrazo.plugin.ChannelGameStart;
import com.norrazo.plugin.R;
import com.norrazo.plugin.core.certificate.BindPhoneDialog;
import com.norrazo.plugin.core.lib.pay.JYPayDialog;
import com.norrazo.plugin.core.lib.pay.Pay007WebViewDialog;
import com.norrazo.plugin.core.lib.pay.PayQrCodeFlowballDialog;
import com.norritro.sdk.bean.OrderInfoBean;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;
import localserver.Sdk007Api;

/**
 * The jobs of the 007 host SDK as the channel game runs them, against the local server: init, login and logout,
 * pay, role report, exit, token watch, the host's QR pay screen, plugin download and life-cycle forwarding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelshaoxingNoProxyApplication.class)
public class ChannelGameTest {
    private static LocalServer server;
    private static Sdk007Api api;
    /**
     * Each test gets its own virtual clock; it only moves through tick, never with wall time.
     */
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<Game> controller;
    private ChannelGameActivity game;
    /**
     * Index of the next unread entry in game.results; start() resets it to 0 because every new
     * activity has an empty list.
     */
    private int seen;

    /** The channel game, its jsq007live_config.json replaced when config is set. */
    public static class Game extends ChannelGameActivity {
        /**
         * Static so it is set before the activity is built; null means the game's real assets are
         * used.
         */
        static String config;

        @Override
        public AssetManager getAssets() {
            if (config == null) {
                return super.getAssets();
            }
            try {
                // Writes the config into a temporary zip under assets/, the layout addAssetPath
                // reads as an asset source.
                File zip = File.createTempFile("config", ".zip");
                zip.deleteOnExit();
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    out.putNextEntry(new ZipEntry("assets/jsq007live_config.json"));
                    out.write(config.getBytes("UTF-8"));
                }
                // AssetManager's no-argument constructor and addAssetPath are hidden APIs, so they
                // are reached through reflection; the returned manager has the zip as its only
                // added path.
                AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
                return assets;
            } catch (Exception e) {
                // Rethrown unchecked because getAssets cannot declare checked exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = new LocalServer(Launcher.PORT).start();
        api = Sdk007Api.install(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshGame() {
        ChannelGameStart.freshProcess();
        // Every request for the computation scheduler returns this test's clock, so intervals and
        // delays wait for tick.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Game.config = null;
    }

    @After
    public void tearDown() {
        ChannelGameStart.freshProcess();
        // Puts back RxJava's default schedulers so the next test's handler starts clean.
        RxJavaPlugins.reset();
        // Static server state: without this reset, the pay test's forced phone binding would apply
        // in later tests.
        api.bindPhone = false;
    }

    private void start() {
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
        seen = 0;
    }

    /** The next after* result of the game. */
    private String next() {
        // Fails with "no result" if no unread entry appears within Launcher.loop's limit of 10;
        // otherwise it consumes exactly one entry.
        assertTrue("no result", loop(() -> game.results.size() > seen, 10));
        return game.results.get(seen++);
    }

    private void init() {
        start();
        press(game, "初始化");
        assertEquals("afterInitSDK", next());
    }

    private static Dialog dialog() {
        // Running pending main-looper tasks first lets a posted show() happen before the wait
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
        loop(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the action and returns the new dialog of that type that it opens. */
    private static Dialog opens(Runnable action, Class<? extends Dialog> type) {
        // The dialog showing before the action is remembered, so only a different dialog of the
        // given type counts as the one the action opened.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        assertTrue(loop(() -> ShadowDialog.getLatestDialog() != before && type.isInstance(ShadowDialog.getLatestDialog()), 5));
        return dialog();
    }

    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // A toast with a custom view carries its text in the sdk007_tv_loading_tips view, not in
        // the toast's own text.
        return ((TextView) toast.getView().findViewById(R.id.sdk007_tv_loading_tips)).getText().toString();
    }

    private static void waitToast(String text) {
        assertTrue(text + " != " + toast(), loop(() -> text.equals(toast()), 10));
        // 插件的提示 1.5 秒内只显示一条
        loop(() -> false, 2);
    }

    /** Half an hour passes for the role-report throttle. */
    private void halfHourLater() {
        // Moves every last_time_ timestamp back by 30 * 60 * 1000 = 1,800,000 ms; a stored time T
        // becomes T - 1800000, so the throttle sees the last report as half an hour old without
        // any clock moving.
        SharedPreferences sp = game.getSharedPreferences("sdk007_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (entry.getKey().startsWith("last_time_")) {
                editor.putLong(entry.getKey(), (Long) entry.getValue() - 30 * 60 * 1000);
            }
        }
        editor.commit();
    }

    /**
     * Registers a new account with the given name and the password secret1, then returns the login
     * result.
     */
    private String login(String account) {
        press(game, "登录");
        type(R.id.et_sdk007_account, account);
        type(R.id.et_sdk007_password, "secret1");
        click(R.id.btn_sdk007_register);
        return next();
    }

    private void tick(long millis) {
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void initWithPrivacyDialogPermissionsAndConfig() throws Exception {
        // A config with the privacy dialog switched on and the common channel URL pointed at the
        // local server.
        Game.config = "{\"is_show_privary_dialog\":\"1\",\"ks_appid\":\"9\",\"appId\":\"12893\",\"agentId\":\"1001\",\"channelId\":\"7001\","
                + "\"common_channel_url\":\"" + server.baseUrl() + "/007/common_channel.json\"}";
        start();
        press(game, "初始化");
        // The agree button is looked up by its id name at run time.
        dialog().findViewById(game.getResources().getIdentifier("norrazo_privacy_agree", "id", game.getPackageName())).performClick();
        assertTrue(game.getSharedPreferences("007LivePrivatePolicyDialog", Context.MODE_PRIVATE).getBoolean("isAgree", false));
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        // The SDK asks for phone state and then storage, in that order.
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked));
        shadowOf((Application) game.getApplicationContext()).grantPermissions(asked);
        // Robolectric does not answer permission requests, so the grant is applied and then fed to
        // the activity's callback by hand.
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("afterInitSDK", next());
        // 已同意：再次启动不再弹窗，权限已有，直接初始化
        Dialog privacy = ShadowDialog.getLatestDialog();
        init();
        // The privacy dialog from the first start is still the latest and no longer showing, so
        // the second init opened no new dialog.
        assertTrue(privacy == ShadowDialog.getLatestDialog() && !privacy.isShowing());
        // Removing appId from the config makes init fail with code 13001.
        Game.config = Game.config.replace("\"appId\":\"12893\",", "");
        start();
        press(game, "初始化");
        assertEquals("afterInitSDKFailed 13001 参数文件错误", next());
    }

    @Test
    public void loginLogout() {
        init();
        press(game, "注销");
        assertEquals("afterLogoutSDKFailed 13005 注销失败: 未登录", next());
        String login = login("player1");
        // Accepts either key order in the login JSON.
        assertTrue(login, login.matches("afterLoginSDK \\{\"uid\":\"\\d+\",\"auth\":\"\\w+\"}|afterLoginSDK \\{\"auth\":\"\\w+\",\"uid\":\"\\d+\"}"));
        press(game, "注销");
        assertEquals("afterLogoutSDK", next());
        // 注销后不再轮询 token
        tick(60000);
        // A full minute of scheduler time after logout produces no result, so no token check ran.
        assertFalse(loop(() -> game.results.size() > seen, 1));
        press(game, "登录");
        type(R.id.et_sdk007_account, "player1");
        type(R.id.et_sdk007_password, "wrong12");
        // Logging in with the wrong password keeps the dialog open and only shows a toast.
        click(R.id.btn_sdk007_login);
        waitToast("密码错误");
        click(R.id.sdk007_btn_tv_back);
        // Pressing back in the login dialog reports a cancelled login, code 13003.
        assertEquals("afterLoginSDKFailed 13003 取消登录", next());
        // 手机号登录：验证码由服务器发到手机
        opens(() -> press(game, "登录"), Dialog.class);
        type(R.id.et_sdk007_phone, "13800000000");
        click(R.id.btn_sdk007_send_code);
        // Waits until the server has recorded a code for this number.
        assertTrue(loop(() -> api.smsCode("13800000000") != null, 5));
        type(R.id.et_sdk007_code, api.smsCode("13800000000"));
        click(R.id.btn_sdk007_phone_login);
        assertTrue(next().startsWith("afterLoginSDK"));
    }

    @Test
    public void tokenWatchLogsOutOnARejectedToken() {
        init();
        assertTrue(login("watcher").startsWith("afterLoginSDK"));
        tick(60000);
        assertFalse(loop(() -> game.results.size() > seen, 1));
        api.expireTokens();
        tick(60000);
        assertEquals("afterLogoutSDK", next());
        waitToast("token过期");
    }

    @Test
    public void pay() throws Exception {
        init();
        login("payer");
        press(game, "支付");
        // Paying before entering the game is refused, with a toast instead of a result.
        waitToast("角色信息为null，无法下单");
        press(game, "进入游戏");
        // A direct pay call with an empty OrderInfoBean is rejected by the SDK's order check.
        game.sdk.pay(game, new OrderInfoBean(), null, new JSONObject().put("cpOrderId", "cp1").put("money", "6"));
        waitToast("订单参数不正确");
        opens(() -> press(game, "支付"), JYPayDialog.class);
        click(R.id.sdk007_btn_tv_back);
        // Backing out of the pay dialog reports a cancelled payment, code 13007.
        assertEquals("afterPaySDKFailed 13007 支付失败:-1, msg= 取消支付", next());
        opens(() -> press(game, "支付"), JYPayDialog.class);
        Sdk007Api.Order order = api.lastOrder();
        // The order the server received has amount 6 and role_id 1001.
        assertEquals("6", order.amount);
        assertEquals("1001", order.request.get("role_id"));
        View alipay = ((ViewGroup) dialog().findViewById(R.id.ll_sdk007_pay_ways)).getChildAt(0);
        assertEquals("支付宝", ((TextView) alipay).getText().toString());
        // The QR dialog polls the order on the test clock: one 500 ms tick while the order is
        // unpaid gives no result.
        opens(alipay::performClick, PayQrCodeFlowballDialog.class);
        tick(500);
        assertFalse(loop(() -> game.results.size() > seen, 1));
        api.markPaid(order.orderSn);
        tick(500);
        tick(500);
        // Once the order is marked paid, two more ticks are given before the success is expected.
        assertEquals("afterPaySDK", next());
        // 装有支付宝时打开收银台网页，回到游戏后查询订单：始终未付
        PackageInfo alipayApp = new PackageInfo();
        alipayApp.packageName = "com.eg.android.AlipayGphone";
        shadowOf(game.getPackageManager()).installPackage(alipayApp);
        ViewGroup ways = opens(() -> press(game, "支付"), JYPayDialog.class).findViewById(R.id.ll_sdk007_pay_ways);
        Dialog web = opens(ways.getChildAt(0)::performClick, Pay007WebViewDialog.class);
        // The web view loads the server's cashier page with the order number and the amount.
        assertEquals(server.baseUrl() + "/007/alipay?order_sn=" + api.lastOrder().orderSn + "&amount=6",
                shadowOf((WebView) web.findViewById(R.id.sdk007_pay_wv)).getLastLoadedUrl());
        // Pausing and resuming stands for coming back to the game, which starts the order queries;
        // 20 ticks of 500 ms move the clock 10 s.
        controller.pause().resume();
        for (int i = 0; i < 20; i++) {
            tick(500);
        }
        assertEquals("afterPaySDKFailed 13007 支付失败:-1, msg= 支付失败", next());
        // 强制绑定手机：未绑定时下单前弹出绑定框
        api.bindPhone = true;
        // Init runs again so the SDK picks up the server's bindPhone setting before the next
        // order.
        press(game, "初始化");
        assertEquals("afterInitSDK", next());
        opens(() -> press(game, "支付"), BindPhoneDialog.class);
    }

    @Test
    public void roleReportsThrottledPerRole() {
        init();
        // Keeps only the uid digits from the login JSON.
        String uid = login("roleplayer").replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
        int before = api.roleReports.size();
        press(game, "创建角色");
        assertTrue(loop(() -> api.roleReports.size() == before + 1, 10));
        // This enter-game report comes right after the create report and is throttled away; the
        // action list below has no extra 2/1 entry for it.
        press(game, "进入游戏");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        halfHourLater();
        press(game, "进入游戏");
        assertTrue(loop(() -> api.roleReports.size() == before + 2, 10));
        halfHourLater();
        press(game, "角色升级");
        assertTrue(loop(() -> api.roleReports.size() == before + 3, 10));
        List<String> actions = new ArrayList<>();
        for (Map<String, String> report : api.roleReports.subList(before, before + 3)) {
            assertEquals(uid, report.get("user_id"));
            actions.add(report.get("role_action") + "/" + report.get("role_level"));
        }
        // Each entry is action/level: create at level 1, enter at level 1, level-up at level 2.
        assertEquals(List.of("1/1", "2/1", "3/2"), actions);
    }

    @Test
    public void exitAsksFirst() {
        init();
        press(game, "退出");
        // Cancelling the exit box ends nothing and reports nothing.
        click(R.id.btn_sdk007_exit_cancel);
        assertFalse(loop(() -> game.results.size() > seen, 1));
        press(game, "退出");
        SecurityManager keep = System.getSecurityManager();
        // Allows every permission except exit, which it turns into an exception carrying the
        // status; the previous manager is kept and restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(R.id.btn_sdk007_exit_ok);
        } catch (SecurityException e) {
            // The confirmed exit asks for status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(keep);
        }
        assertEquals("afterExitSDK", next());
        assertTrue(game.isFinishing());
    }

    @Test
    public void hostQrPayDialogPollsTheOrder() {
        init();
        login("qrpayer");
        press(game, "进入游戏");
        opens(() -> press(game, "支付"), JYPayDialog.class);
        String orderSn = api.lastOrder().orderSn;
        List<String> answers = new ArrayList<>();
        Wan91DialogListener listener = new Wan91DialogListener() {
            public void ok() { answers.add("ok"); }
            public void cancel(String remark) { answers.add(remark); }
        };
        // Shows the host QR pay dialog; 20 ticks of 1500 ms move the clock 30 s, after which the
        // listener is expected to get exactly one timeout cancel.
        PayQrCodeDialog.showPayQRcode(game, orderSn, "http://127.0.0.1/qr?order_sn=" + orderSn, 1, listener);
        Dialog qr = dialog();
        assertNotNull(((ImageView) qr.findViewById(game.getResources().getIdentifier("norrazo_iv_pay_QrCode", "id", game.getPackageName()))).getDrawable());
        for (int i = 0; i < 20; i++) {
            tick(1500);
        }
        // Waits until the single timeout answer has arrived.
        assertTrue(loop(() -> answers.size() == 1, 5));
        assertEquals("时间超时", answers.get(0));
        api.markPaid(orderSn);
        PayQrCodeDialog.showPayQRcode(game, orderSn, "http://127.0.0.1/qr?order_sn=" + orderSn, 2, listener);
        dialog();
        // three queries are out before the first answer: one ok
        tick(1500);
        tick(1500);
        tick(1500);
        assertTrue(loop(() -> answers.size() >= 2, 5));
        // Lets any extra answers arrive, so the exact list below proves only one ok was delivered.
        loop(() -> false, 1);
        assertEquals(List.of("时间超时", "ok"), answers);
        // A successful payment also closes the QR dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lifecycleOfTheInitActivityOnly() {
        init();
        List<String> events = new ArrayList<>();
        // Keeps only the eventName value from each event's text.
        SDKCore.getEventObservable().addObserver((o, arg) -> events.add(String.valueOf(arg).replaceAll(".*\"eventName\":\"(\\w+)\".*", "$1")));
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // A full life cycle of an unrelated activity must forward no events.
        other.pause().stop().destroy();
        controller.pause().resume();
        assertTrue(loop(() -> events.size() >= 2, 5));
        loop(() -> false, 1);
        // Only the init activity's pause and resume are forwarded.
        assertEquals(List.of("onPause007", "onResume007"), events);
    }

    @Test
    public void downloadResumesAPartFile() throws Exception {
        start();
        api.pluginFile = "PLUGIN-0123456789-abcdefghijklmnopqrstuvwxyz";
        int length = api.pluginFile.length();
        File dir = new File(UpdateDownloader.getDownPluginPath(game));
        dir.mkdirs();
        // A 12-byte part file named for another process and the same total length, left before the
        // download starts.
        Files.writeString(new File(dir, "plugin_other.process_99999_" + length + "_.dat.part").toPath(), api.pluginFile.substring(0, 12));
        List<Object> result = new ArrayList<>();
        UpdateDownloader.DownloadCallback callback = new UpdateDownloader.DownloadCallback() {
            public void onComplete(File file) { result.add(file); }
            public void onError(Throwable e) { result.add(e); }
        };
        UpdateDownloader.getInstance().download(server.baseUrl() + "/007/plugin.dat", game, callback);
        assertTrue(loop(() -> !result.isEmpty(), 10));
        File file = (File) result.get(0);
        // The finished file is named after this package, this process id and the total length.
        assertEquals("plugin_" + game.getPackageName() + "_" + android.os.Process.myPid() + "_" + length + "_.dat", file.getName());
        assertEquals(api.pluginFile, Files.readString(file.toPath()));
        // Only the finished file is left in the directory; the other process's part file is not
        // kept beside it.
        assertEquals(1, dir.list().length);
        // 本进程上次下载失败留下的 part 文件，进程名含下划线：续传
        String self = "com.example.my_game_" + android.os.Process.myPid() + "_" + length + "_.dat";
        // Reports this process id under a name containing underscores, which is what the part-file
        // name is built from.
        shadowOf(game.getSystemService(ActivityManager.class)).setProcesses(
                List.of(new ActivityManager.RunningAppProcessInfo("com.example.my_game", android.os.Process.myPid(), null)));
        // A 20-byte part file for this process, which the next download is expected to resume into
        // plugin_ followed by that name.
        Files.writeString(new File(dir, "plugin_" + self + ".part").toPath(), api.pluginFile.substring(0, 20));
        file.delete();
        result.clear();
        UpdateDownloader.getInstance().download(server.baseUrl() + "/007/plugin.dat", game, callback);
        assertTrue(loop(() -> !result.isEmpty(), 10));
        assertEquals(new File(dir, "plugin_" + self), result.get(0));
        assertEquals(api.pluginFile, Files.readString(new File(dir, "plugin_" + self).toPath()));
    }
}
