/*
 * SdkHelper turns login, pay, activity results, lifecycle calls and plugin messages into string
 * events, and SDKCore holds them in a queue until its static hasComplete flag is true.
 * managerQueue then sends the queued events, in order, to the event observable about 200 ms later
 * on the main looper. setUp drains anything earlier tests left queued before adding an observer
 * that records each event string, and tearDown removes observers and resets the flag because both
 * are static.
 */
package com.norrazo.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norrazo.lib.hezi.SdkHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * SdkHelper's events through SDKCore's queue to the HostObservable the plugin observes.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        SDKCore.hasComplete = true;
        SDKCore.managerQueue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drains leftovers by running the queue once with the flag set, then clears it so new
        // events queue up again.
        SDKCore.hasComplete = false;
        SDKCore.getEventObservable().addObserver((o, arg) -> received.add((String) arg));
    }

    @After
    public void tearDown() {
        SDKCore.getEventObservable().deleteObservers();
        SDKCore.hasComplete = false;
    }

    @Test
    public void eventsWaitUntilCompleteThenArriveInOrder() throws Exception {
        SdkHelper.doLogin();
        Map<String, String> pay = new HashMap<>();
        pay.put("cpOrderId", "o1");
        SdkHelper.doPay(pay);
        SdkHelper.onActivityResult(77100, -1, new Intent().setData(Uri.parse("content://x/1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While hasComplete is false, no event arrives even after a full second.
        assertTrue(received.isEmpty());

        SDKCore.hasComplete = true;
        SDKCore.managerQueue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertTrue(received.isEmpty());
        // Nothing at 199 ms and all three at 200 ms: the queued events are sent together after a
        // 200 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(3, received.size());
        // A login event carries only its eventName.
        assertEquals("{\"eventName\":\"Loginsdk007\"}", received.get(0));
        JSONObject payEvent = new JSONObject(received.get(1));
        assertEquals("Paysdk007", payEvent.getString("eventName"));
        assertEquals("o1", payEvent.getJSONObject("data").getString("cpOrderId"));
        JSONObject result = new JSONObject(received.get(2)).getJSONObject("data");
        assertEquals("77100", result.getString("requestCode"));
        assertEquals("-1", result.getString("resultCode"));
        // Request and result codes arrive as strings, and the result Uri is sent as its string
        // form.
        assertEquals("content://x/1", result.getString("data"));

        // once complete, an event is dispatched without another managerQueue call
        SdkHelper.onActivityResult(1, 0, null);
        SdkHelper.pluginMessage("raw");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(5, received.size());
        // A null result Intent leaves the data key out.
        assertTrue(!new JSONObject(received.get(3)).getJSONObject("data").has("data"));
        // A plugin message is passed on as the raw string, with no JSON wrapper.
        assertEquals("raw", received.get(4));
    }

    @Test
    public void nullMapsSendNoRoleEvent() {
        SDKCore.hasComplete = true;
        SdkHelper.roleCreate(null);
        SdkHelper.setGameAccount(null);
        SdkHelper.onResume(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, received.size());
        // Null maps for role creation and game account send nothing, while onResume(null) still
        // sends its event.
        assertEquals("{\"eventName\":\"onResume007\"}", received.get(0));
    }
}
