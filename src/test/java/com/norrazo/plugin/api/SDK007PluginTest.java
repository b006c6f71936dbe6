/*
 * Each test pushes a JSON event string into a HostObservable and reads the plugin's answers from
 * the calls list, which a recording SDKInterface fills. setUp builds a plain activity and wires
 * the observable and that host into a LaunchParameter. It then runs init and drains the main
 * looper so work posted by init finishes, and clears calls so each test sees only its own answers.
 * The file chooser test sets the plugin's valueCallback field directly and feeds it
 * onActivityResult007 events built by result.
 */
package com.norrazo.plugin.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.norrazo.plugin.bridge.HostObservable;
import com.norrazo.plugin.bridge.LaunchParameter;
import com.norrazo.plugin.bridge.SDKInterface;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin entry turns the host's JSON events into SDK007007Impl calls and answers through the
 * host's SDKInterface; the file chooser's answer comes from onActivityResult007.
 */
@RunWith(RobolectricTestRunner.class)
public class SDK007PluginTest {
    /**
     * Each host callback appends one line such as "pay -1 msg", so assertions compare plain
     * strings in call order; the bundles are not kept.
     */
    private final List<String> calls = new ArrayList<>();
    private final HostObservable observable = new HostObservable();
    private SDK007Plugin plugin;

    /**
     * Host implementation that only records, giving each callback a fixed prefix so a test can
     * tell init, login, logout, exit and pay answers apart.
     */
    private final SDKInterface host = new SDKInterface() {
        public void initSuccess() { calls.add("initSuccess"); }
        public void initFail() { calls.add("initFail"); }
        public void loginResult(int code, String msg, Bundle bundle) { calls.add("login " + code + " " + msg); }
        public void logoutResult(int code, String msg) { calls.add("logout " + code + " " + msg); }
        public void exitResult(int code) { calls.add("exit " + code); }
        public void payResult(int code, String msg, Bundle bundle) { calls.add("pay " + code + " " + msg); }
    };

    @Before
    public void setUp() {
        // isLogin is a static that lives on between tests; resetting it makes each test start
        // logged out, which the pay refusal depends on.
        GameSDKConstant.isLogin = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchParameter launchParameter = new LaunchParameter(activity);
        launchParameter.setHostObservable(observable);
        launchParameter.setSdkInterface(host);
        plugin = new SDK007Plugin();
        plugin.init(launchParameter);
        // Idling runs what init posted to the main looper, so any initSuccess or initFail lands in
        // calls before clear wipes it.
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
    }

    @Test
    public void payBeforeLoginIsRefusedThroughTheHost() {
        // The refusal is read right after the event with no looper idling, so the plugin answers
        // the host synchronously while logged out.
        observable.setChangeByData("{\"eventName\":\"Paysdk007\",\"data\":{\"cpOrderId\":\"c1\",\"money\":\"6\"}}");
        assertEquals("pay -1 请先进行初始化或登录", calls.get(0));
    }

    @Test
    public void fileChooserGetsThePickedUriOrNull() {
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { answers.add(value); }
        };
        plugin.valueCallback = callback;
        // Request code 106 is not one the file chooser answers to: the event passes by and the
        // callback receives nothing.
        observable.setChangeByData(result("106", "-1", "content://x/0"));
        assertTrue(answers.isEmpty());
        // Code 77100 with resultCode -1 (RESULT_OK) and a data URI: the callback gets a
        // one-element array holding that URI, and the plugin then sets valueCallback to null so
        // the same callback is not answered twice.
        observable.setChangeByData(result("77100", "-1", "content://media/1"));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1")}, answers.get(0));
        assertNull(plugin.valueCallback);

        plugin.valueCallback = callback;
        // Code 77400 with resultCode 0 (RESULT_CANCELED) and no data key: the callback receives
        // null, the WebView file chooser's way of saying nothing was picked.
        observable.setChangeByData(result("77400", "0", null));
        assertNull(answers.get(1));
    }

    /**
     * Codes go in as strings and a null uri drops the inner data key, e.g. result("77400", "0",
     * null) gives
     * {"eventName":"onActivityResult007","data":{"requestCode":"77400","resultCode":"0"}}.
     */
    private static String result(String requestCode, String resultCode, String uri) {
        return "{\"eventName\":\"onActivityResult007\",\"data\":{\"requestCode\":\"" + requestCode
                + "\",\"resultCode\":\"" + resultCode + "\"" + (uri == null ? "" : ",\"data\":\"" + uri + "\"") + "}}";
    }
}
