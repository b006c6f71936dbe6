/*
 * Wraps the Analysys analytics agent in static methods that do nothing until init has finished
 * without an exception. init configures and starts the agent, then sets the shared initialized
 * flag. alias, profileSetOnce and track check that flag, pass the call to the agent, and log
 * either success or the caught exception, so callers never see a failure. track adds a fixed set
 * of common properties from buildCommonProperties to every event before sending it.
 */
package com.mirero.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.analysys.AnalysysAgent;
import com.analysys.AnalysysConfig;
import com.analysys.EncryptEnum;
import com.mirero.msdk.mhelper.SaveLocalHelper;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTracker {

    /**
     * Shared by every method. It stays false if init returned early on a blank key or channel, or
     * threw before reaching the end of its try block, and in that case later calls are silently
     * dropped.
     */
    private static boolean initialized = false;

    public static void init(Activity a, String appKey, String channel) {
        // Both values are required. A null or empty appKey or channel returns without touching the
        // agent and leaves initialized false.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channel)) {
            return;
        }
        try {
            // 初始化数据采集服务
            AnalysysAgent.setDebugMode(a, 0);
            AnalysysConfig ac = new AnalysysConfig();
            ac.setAppKey(appKey);
            ac.setChannel(channel);
            ac.setAutoProfile(true);
            ac.setAutoInstallation(true);
            ac.setEncryptType(EncryptEnum.AES_CBC);
            ac.setAllowTimeCheck(true);
            ac.setMaxDiffTimeInterval(300L);
            ac.setAutoHeatMap(false);
            ac.setAutoTrackPageView(false); //关闭自动上报 Activity Fragment
            ac.setAutoTrackFragmentPageView(false);
            ac.setAutoTrackClick(true);
            ac.setAutoPageViewDuration(false);
            ac.setAutoTrackDeviceId(true);
            // The device helper is initialized with this Activity before its id is read and passed
            // to identify, and identify runs before AnalysysAgent.init.
            WDDevice.getInstance().init(a);
            AnalysysAgent.identify(a, WDDevice.getInstance().getFZDeviceId());
            AnalysysAgent.init(a, ac);
            AnalysysAgent.setUploadURL(a, "https://tracking.example/");

            initialized = true;

            WDLogUtils.d("init fz sdk  successful: channel= " + channel);
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    public static void alias(Activity a, String userId) {
        if (!initialized) {
            return;
        }

        try {
            AnalysysAgent.alias(a, userId);

            WDLogUtils.d("alias fz sdk  successful: uid= " + userId);
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    public static void profileSetOnce(Context context, String propertyName, Object propertyValue) {
        if (!initialized) {
            return;
        }

        try {
            AnalysysAgent.profileSetOnce(context, propertyName, propertyValue);

            WDLogUtils.d("profileSetOnce fz sdk  successful: propertyName= " + propertyName + ", propertyValue= " + propertyValue);
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void track(Context c, String eventName, Map eventInfo) {
        if (!initialized) {
            return;
        }

        try {
            Map mapInfo = new HashMap();

            // A null or empty map is replaced by the common properties alone. Otherwise the common
            // properties are written into the caller's own map, so the caller sees them
            // afterwards, and any caller key with the same name, such as channel, is overwritten.
            if (eventInfo == null || eventInfo.isEmpty()) {
                mapInfo = buildCommonProperties(c);
            } else {
                eventInfo.putAll(buildCommonProperties(c));
                mapInfo = eventInfo;
            }

            AnalysysAgent.track(c, eventName, mapInfo);

            WDLogUtils.d("track fz sdk  successful: eventName= " + eventName + ", mapInfo= " + mapInfo);
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map buildCommonProperties(Context context) {
        Map map = new HashMap();
        String sdkVersion;
        // The sdk_version string gets a second segment only when WDUtil.isWDPlatform() is true.
        if (WDUtil.isWDPlatform()) {
            sdkVersion = "MSDK:v1.2.1@WD:v2.1.1";
        } else {
            sdkVersion = "MSDK:v1.2.1";
        }

        map.put("sdk_version", sdkVersion);
        map.put("game_version", GameVersionHelper.getGameVersion(context));

        String uid = SaveLocalHelper.getInstance().getUid();
        String userId = WDDevice.getInstance().getDeviceId();
        // hoolai_id is added only when a uid is stored locally. For example, with an empty uid the
        // event has no such key, while every other key below is put unconditionally.
        if (!TextUtils.isEmpty(uid)) {
            map.put("hoolai_id", uid);
        }
        map.put("snid", WDUtil.getBiSNID());
        map.put("gameid", WDUtil.getBiGameID());
        map.put("package_name", context.getPackageName());
        map.put("channel", WDUtil.getChannelName());
        // Concatenating with an empty string stores the channel id as a String rather than a
        // number.
        map.put("channelid", "" + WDUtil.getMSDKChannelID());
        map.put("appsflyer_id", "");
        map.put("package_belong", "");
        map.put("unique_id", userId);
        map.put("androidid", WDDevice.getInstance().getAndroidId());
        map.put("oaid", WDDevice.getInstance().getOAID());
        return map;
    }
}
