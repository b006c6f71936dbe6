/*
 * Pays through the SDK's pay dialog after a login and checks the game's pay callback and the
 * stored orders for each path. The paths are an Alipay web cashier, a WeChat activity round trip,
 * a QR code channel, closing with a confirm, request errors, and a paid order found later by role
 * reporting. Before each test the order store's singleton is cleared, and after it the PayTask
 * result code is reset, so no order or result carries over. Orders are read back through OrderDao
 * and marked paid on the local server through pay.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.bradalin.gamesdk.core.api.WDPayInfo;
import com.bradalin.gamesdk.core.api.callback.WDPayCallback;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1.5 pay and J1.12 order status from the example game's start against the local server (WdPayApi). */
public class WdPayTest extends WdTestBase {
    @Before
    public void forgetOrders() throws Exception {
        // Sets OrderDao's static sInstance to null by reflection, so getInstance in this test does
        // not hand back one built for an earlier test's game.
        Field dao = OrderDao.class.getDeclaredField("sInstance");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    @After
    public void resetAlipay() {
        // The PayTask result code is static and one test sets it to 9000, so it goes back to 6001
        // after every test.
        PayTask.setResultCode("6001");
    }

    private void login() throws Exception {
        start();
        login(this);
    }

    /** Logs the started game in with a player's account and password through the login dialog. */
    static void login(WdTestBase t) throws Exception {
        t.api.addAccount("player01", "secret01", "13900000001");
        t.accountLogin("player01", "secret01");
    }

    /**
     * Builds a full pay request with a unique game order id from nanoTime and logs the outcome as
     * "pay ok <info>" or "pay <code> <msg>", the lines that await("pay ") matches.
     */
    private void sdkPay(String money) {
        game.sdk.sdkPay(game, new WDPayInfo().setPayMoney(money).setPayOrderId("G" + System.nanoTime()).setPayGoodsId("gem")
                .setPayGoodsDesc("钻石 x60").setPayOrderName("60钻石").setPayRoleName("勇者").setPayRoleId("r1").setPayRoleLevel("10")
                .setPayRoleVip("0").setPayServerId("s1").setPayServerName("一区").setPayExt("").setPayGameSign(""), new WDPayCallback() {
            public void onSuccess(String info) {
                game.log.add("pay ok " + info);
            }

            public void onFailed(int code, String msg) {
                game.log.add("pay " + code + " " + msg);
            }
        });
    }

    /** Opens the pay dialog, waits for the server's pay ways and pays with the one at position. */
    private Dialog payWith(int position) throws Exception {
        Dialog d = awaitDialog("pay_btn");
        ListView list = (ListView) view(d, "lv_payment_methods");
        // The adapter fills when the server's pay ways arrive; waiting for at least three rows
        // makes positions 0 to 2 valid.
        for (int i = 0; i < 300 && list.getAdapter().getCount() < 3; i++) {
            idle();
        }
        // Builds the row view at position and clicks it to choose that pay way before tapping
        // pay_btn.
        list.getAdapter().getView(position, null, list).performClick();
        click(d, "pay_btn");
        return d;
    }

    private String orderNo() {
        // Each test starts with an empty order store, so index 0 is the order this test created.
        return OrderDao.getInstance(game).queryAllOrders().get(0).getOrderNo();
    }

    private void idleMs(int ms) throws InterruptedException {
        // Calls idle() ms/50 times: 1500 gives 30 calls, 500 gives 10, and anything under 50 gives
        // none.
        for (int i = 0; i < ms / 50; i++) {
            idle();
        }
    }

    @Test
    public void alipayPageStaysUnpaidUntilTheServerIsPaid() throws Exception {
        login();
        sdkPay("19.99");
        Dialog d = payWith(0);
        Dialog qr = awaitDialog("iv_qrcode");
        WebView web = (WebView) view(d, "zfb_wv");
        String cashier = shadowOf(web).getLastLoadedUrl();
        // The cashier page's URL carries the SDK's order number as m_order_no.
        assertTrue(cashier, cashier.startsWith("http://127.0.0.1:18008/pay/alipay?m_order_no=" + orderNo()));
        // 19.99 goes out as price=1999, the amount times 100.
        assertTrue(game.log.toString().contains("price=1999"));

        // A client success code is not enough: the order is still unpaid on the server, so the SDK
        // shows 未支付成功 (not paid) and the game hears nothing yet.
        PayTask.setResultCode("9000");
        // Gives the WebView client an alipays: URL as if the cashier page had navigated to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("alipays://platformapi/startapp?orderNo=" + orderNo()));
        idleMs(1500);
        assertEquals("未支付成功，请重新支付哟。", ShadowToast.getTextOfLatestToast());
        assertFalse(game.log.toString().contains("pay "));

        // Once the server has the order paid, closing the QR dialog reports success and the order
        // leaves the store.
        assertTrue(pay.markPaid(orderNo()));
        click(qr, "close_rl");
        assertEquals("pay ok 客户端支付成功，请以服务端状态为准", await("pay "));
        assertTrue(OrderDao.getInstance(game).queryAllOrders().isEmpty());
    }

    @Test
    public void weixinGoesOutWith1992AndComesBackThroughActivityResult() throws Exception {
        login();
        press("支付");
        payWith(2);
        Intent out = null;
        // Waits for an activity started for result and takes its intent; peeking first avoids
        // consuming an empty queue.
        for (int i = 0; i < 300 && out == null; i++) {
            idle();
            out = shadowOf(game).peekNextStartedActivityForResult() == null ? null : shadowOf(game).getNextStartedActivityForResult().intent;
        }
        assertNotNull(out);
        assertEquals("weixin://wap/pay?prepayid=" + orderNo(), out.getDataString());
        pay.markPaid(orderNo());
        // receiveResult matches the started intent, so out must be the same one; the order was
        // marked paid first, so the SDK reports success.
        shadowOf(game).receiveResult(out, Activity.RESULT_OK, null);
        assertEquals("pay ok 客户端支付成功，请以服务端状态为准", await("pay "));
    }

    @Test
    public void qrChannelShowsTheCodeAndAFailedQueryIsUnknown() throws Exception {
        login();
        press("支付");
        Dialog d = payWith(1);
        Dialog qr = awaitDialog("iv_qrcode");
        // The QR channel draws its code as a bitmap in iv_qrcode and leaves the cashier WebView
        // unloaded.
        assertTrue(((ImageView) view(qr, "iv_qrcode")).getDrawable() instanceof BitmapDrawable);
        assertNull(shadowOf((WebView) view(d, "zfb_wv")).getLastLoadedUrl());
        // With the server gone, the status query on close fails, and the game gets 108, status
        // unknown.
        server.stop();
        click(qr, "close_rl");
        assertEquals("pay 108 支付状态未知，请以服务端状态为准。", await("pay "));
    }

    @Test
    public void closingAsksFirstThenCancels() throws Exception {
        login();
        press("支付");
        Dialog d = awaitDialog("pay_btn");
        click(d, "close_rl");
        // Closing asks 您确定取消支付吗 (cancel payment?) first; only the positive button cancels, with
        // 105.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲爱的玩家，您确定取消支付吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("pay 105 user cancel pay.", await("pay "));
        assertFalse(d.isShowing());
        // closed while the order's answer is on its way: the answer finds no page to load
        press("支付");
        // The pay dialog is dismissed right after pay is tapped; the order answer still opens the
        // QR dialog, and the order-creation error toast must not appear.
        payWith(0).dismiss();
        awaitDialog("iv_qrcode");
        assertFalse("创建支付订单异常，请重新支付哟。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alipayCancelAnswers105AndRequestErrorsShowTheirMessages() throws Exception {
        start();
        press("支付");
        // Paying before login answers 104 at once.
        assertEquals("pay 104 sdk not login.", await("pay "));
        // Clearing the log makes the next await see only the new pay line.
        game.log.clear();
        login(this);
        // An amount of 0 is refused with 104 and 订单金额有误 (wrong amount), both in the callback and
        // as a toast.
        sdkPay("0");
        assertEquals("pay 104 订单金额有误", await("pay "));
        assertEquals("订单金额有误", ShadowToast.getTextOfLatestToast());
        game.log.clear();

        press("支付");
        Dialog d = payWith(0);
        awaitDialog("iv_qrcode");
        WebView web = (WebView) view(d, "zfb_wv");
        // PayTask still holds 6001 from the reset, and with no orderNo in the URL the hand-off
        // answers 105 user cancel.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("alipays://platformapi/startapp"));
        assertEquals("pay 105 user cancel alipay pay.", await("pay "));

        press("支付");
        d = awaitDialog("pay_btn");
        for (int i = 0; i < 300 && ((ListView) view(d, "lv_payment_methods")).getAdapter().getCount() < 3; i++) {
            idle();
        }
        // Stopping the server after the pay ways have loaded makes order creation itself fail,
        // which shows as a toast.
        server.stop();
        click(d, "pay_btn");
        awaitToast("创建支付订单异常，请重新支付哟。");
    }

    @Test
    public void paidStoredOrderReachesTheOrderStatusCallbackOnSubmit() throws Exception {
        login();
        press("支付");
        payWith(1);
        awaitDialog("iv_qrcode");
        String no = orderNo();
        // Reporting a role checks the stored orders; while the order is unpaid, nothing reaches
        // the order callback.
        press("上报角色");
        idleMs(500);
        assertFalse(game.log.toString().contains("order "));
        pay.markPaid(no);
        // After the server marks the order paid, the next report delivers it as JSON after "order
        // ok " and removes it from the store.
        press("上报角色");
        JSONObject order = new JSONObject(await("order ok ").substring("order ok ".length()));
        assertEquals(no, order.getString("orderNo"));
        assertTrue(OrderDao.getInstance(game).queryAllOrders().isEmpty());
    }

    /**
     * A minimal GET request for url, a main-frame navigation with a gesture and no headers, used
     * to call shouldOverrideUrlLoading directly.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }
            public boolean isForMainFrame() {
                return true;
            }
            public boolean isRedirect() {
                return false;
            }
            public boolean hasGesture() {
                return true;
            }
            public String getMethod() {
                return "GET";
            }
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
