package com.mirero.msdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Platform and channel values the game sets as meta-data under <application> in its manifest:
 * WD_PLATFORM (boolean), MSDK_SNID, MSDK_GAME_ID, MSDK_CHANNEL, MSDK_CHANNEL_ID (integer).
 * Read through the context WDDevice was initialised with.
 */
public final class WDUtil {

    public static boolean isWDPlatform() {
        return metaData().getBoolean("WD_PLATFORM", false);
    }

    public static String getBiSNID() {
        return metaString("MSDK_SNID");
    }

    public static String getBiGameID() {
        return metaString("MSDK_GAME_ID");
    }

    public static String getChannelName() {
        return metaString("MSDK_CHANNEL");
    }

    public static int getMSDKChannelID() {
        return metaData().getInt("MSDK_CHANNEL_ID", 0);
    }

    // 数字形式的值（如 snid）由 aapt 存为整数，统一转成字符串；未配置时为 ""
    private static String metaString(String key) {
        Object value = metaData().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static Bundle metaData() {
        Context context = WDDevice.getInstance().getContext();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? Bundle.EMPTY : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            WDLogUtils.e(e.getMessage(), e);
            return Bundle.EMPTY;
        }
    }
}
