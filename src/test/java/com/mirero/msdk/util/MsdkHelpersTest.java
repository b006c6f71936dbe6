/*
 * Robolectric tests for the SDK's small helpers: the analytics tracker, the action reporter, keyed
 * string encryption, query building and two-decimal formatting. AnalysysAgent.RECEIVED is a record
 * of calls made to the analytics agent, each a list whose first element is the method name and
 * whose later elements are the arguments. setUp clears it so each test sees only its own calls,
 * and names() reduces it to method names for checking order. The analytics test shows that nothing
 * reaches the agent until init has both an app key and the metadata, shared preferences and
 * ANDROID_ID it reads.
 */
package com.mirero.msdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.analysys.AnalysysAgent;
import com.analysys.AnalysysConfig;
import com.analysys.EncryptEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MsdkHelpersTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RECEIVED is static and survives between tests, so it must be emptied here.
        AnalysysAgent.RECEIVED.clear();
    }

    private static List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (List<Object> call : AnalysysAgent.RECEIVED) {
            names.add(call.get(0));
        }
        return names;
    }

    // J6
    @Test
    @SuppressWarnings("unchecked")
    public void analyticsReachesTheServiceOnlyAfterInitWithCommonProperties() {
        AnalyticsTracker.track(activity, "before_init", null);
        AnalyticsTracker.alias(activity, "u0");
        AnalyticsTracker.profileSetOnce(activity, "level", 1);
        AnalyticsTracker.init(activity, "", "official");
        AnalyticsTracker.track(activity, "no_key", null);
        // Calls made before init, and an init with an empty key, leave the agent untouched.
        assertTrue(AnalysysAgent.RECEIVED.isEmpty());

        Bundle meta = new Bundle();
        meta.putBoolean("WD_PLATFORM", true);
        meta.putInt("MSDK_SNID", 12);
        meta.putString("MSDK_GAME_ID", "g34");
        meta.putString("MSDK_CHANNEL", "official");
        meta.putInt("MSDK_CHANNEL_ID", 7);
        // Writes the bundle into the package's application metadata, which the tracker reads
        // during init.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        // The uid stored in these preferences is sent as the user id property on each event.
        activity.getSharedPreferences("wdmsdk_local", Context.MODE_PRIVATE).edit().putString("uid", "10086").commit();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        AnalyticsTracker.init(activity, "app-key", "official");
        AnalyticsTracker.alias(activity, "10086");
        Map<String, Object> info = new HashMap<>();
        info.put("level", 3);
        AnalyticsTracker.track(activity, "level_up", info);
        // Init makes four agent calls in this order, then alias and track follow, so index 2 holds
        // the config and index 5 the track call with its property map at position 2.
        assertEquals(Arrays.asList("setDebugMode", "identify", "init", "setUploadURL", "alias", "track"), names());
        AnalysysConfig config = (AnalysysConfig) AnalysysAgent.RECEIVED.get(2).get(1);
        assertEquals("app-key", config.appKey);
        assertEquals(EncryptEnum.AES_CBC, config.encryptType);
        Map<String, Object> sent = (Map<String, Object>) AnalysysAgent.RECEIVED.get(5).get(2);
        assertEquals(3, sent.get("level"));
        assertEquals("MSDK:v1.2.1@WD:v2.1.1", sent.get("sdk_version"));
        assertEquals("10086", sent.get("hoolai_id"));
        // Integer metadata arrives as strings: 12 becomes "12" and 7 becomes "7".
        assertEquals("12", sent.get("snid"));
        assertEquals("g34", sent.get("gameid"));
        assertEquals("7", sent.get("channelid"));
        assertEquals(activity.getPackageName(), sent.get("package_name"));
        assertEquals(Arrays.asList("identify", "a1b2c3"), AnalysysAgent.RECEIVED.get(1));
        assertEquals("a1b2c3", sent.get("androidid"));

        activity.getSharedPreferences("wdmsdk_local", Context.MODE_PRIVATE).edit().clear().commit();
        AnalyticsTracker.track(activity, "logged_out", null);
        Map<String, Object> anonymous = (Map<String, Object>) AnalysysAgent.RECEIVED.get(6).get(2);
        assertFalse(anonymous.containsKey("hoolai_id"));
        // Clearing the stored uid drops the user id property, but unique_id stays the same across
        // the two events.
        assertEquals(sent.get("unique_id"), anonymous.get("unique_id"));
    }

    // J7
    @Test
    public void reportActionBuildsItsMapAndSendsNothing() {
        ReportHelper.getInstance();
        ReportHelper.reportAction(true, 200, "ok");
        ReportHelper.reportAction(false, 500, "失败");
        // reportAction builds its map but makes no agent call for either a success or a failure.
        assertTrue(AnalysysAgent.RECEIVED.isEmpty());
    }

    // J8
    @Test
    public void keyedCryptoRoundTripsAndHandlesEmptyAndBadInput() {
        String cipher = KeyedStringCrypto.encrypt("账号 abc 123");
        assertNotEquals("账号 abc 123", cipher);
        assertEquals("账号 abc 123", KeyedStringCrypto.decrypt(cipher));
        assertEquals("", KeyedStringCrypto.encrypt(""));
        assertEquals("", KeyedStringCrypto.encrypt(null));
        assertEquals("", KeyedStringCrypto.decrypt(""));
        // Empty or null input encrypts to "", and input that does not decrypt yields "" instead of
        // an exception.
        assertEquals("", KeyedStringCrypto.decrypt("bm90IGEgY2lwaGVy"));
    }

    // J9
    @Test
    public void buildQueryEncodesValuesNotKeys() {
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("name", "张三 李");
        data.put("back_url", "a=b&c");
        data.put("none", null);
        // Values are form-encoded (space to +, = to %3D, & to %26), keys are not, a null value
        // becomes the text null, and LinkedHashMap fixes the pair order.
        assertEquals("name=%E5%BC%A0%E4%B8%89+%E6%9D%8E&back_url=a%3Db%26c&none=null",
                UrlParamsBuilder.buildQuery(data, "UTF-8").toString());
        // An empty map gives an empty string, with no stray separator.
        assertEquals("", UrlParamsBuilder.buildQuery(new HashMap(), "UTF-8").toString());
    }

    // J10
    @Test
    public void formatTwoDecimalsRoundsInTheDefaultLocale() {
        Locale saved = Locale.getDefault();
        // US locale makes the decimal separator a point; finally restores the old default so later
        // tests are unaffected.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("1.23", NumberFormatter.formatTwoDecimals(1.234));
            // 1.234 rounds down to 1.23 and the integer 6 is padded to 6.00.
            assertEquals("6.00", NumberFormatter.formatTwoDecimals(6));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
