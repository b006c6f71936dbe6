/*
 * Two activation scenarios run on top of the shared start, which has already initialised and
 * logged in. The first waits out the device's missing OAID, then presses init again and checks
 * that no second report follows and that the addresses stay on the local server. The second clears
 * the plugin's preferences to look like a new install, supplies an OAID and calls initActivation
 * directly. Both count reports through api.activations, which the local server fills.
 */
package com.norrazo.plugin.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.example.game.Launcher;
import com.norrazo.plugin.ChannelGameStart;
import com.norrazo.plugin.core.lib.constant.ApiConstant;
import com.norrazo.plugin.core.lib.game.JYTrackManager;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

/**
 * What the plugin's start leaves behind: the activation report (once per install) and the server addresses.
 */
public class PluginStartTest extends ChannelGameStart {

    @Test
    public void activationIsReportedOncePerInstallAndASecondStartKeepsTheAddresses() {
        // 设备不给 OAID：等满 30 秒后不带 OAID 上报
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The first-init flag turning true is the sign that activation has finished, so reports
        // are counted only after it.
        loop(() -> SharedPreferencesUtils.getInstance().getIsFirstInit(game));
        assertEquals(1, api.activations.size());
        assertEquals("", api.activations.get(0).get("oaid"));
        // Each address is built on the local server's base URL, so equality shows the plugin took
        // its hosts from the running server.
        String user = server.baseUrl() + "/007/api/user/";
        assertEquals(user + "checkPassword", ApiConstant.SDK007_checkPassword);
        Launcher.press(game, "初始化");
        loop(() -> Collections.frequency(game.results, "afterInitSDK") == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // A second of waiting with no new entry is taken as proof that the second init sent no
        // report.
        assertFalse(Launcher.loop(() -> api.activations.size() > 1, 1));
        assertEquals(user + "checkPassword", ApiConstant.SDK007_checkPassword);
        assertEquals(user + "secret", ApiConstant.SDK007_USER_SECRET);
        assertEquals(user + "oneClickUserLogin", ApiConstant.SDK007_USER_ONCLICKUSERLOGIN);
    }

    @Test
    public void anOaidArrivingFromTheDeviceIsReportedOnce() {
        // 新安装，设备给出 OAID
        game.getSharedPreferences("sdk007_sp", 0).edit().clear().commit();
        MdidSdkHelper.setOaid("oaid-7");
        // Reports from the shared start are already in the list; counting from before checks only
        // what this call adds.
        final int before = api.activations.size();
        try {
            JYTrackManager.initActivation(game);
            loop(() -> api.activations.size() == before + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // Even after thirty more seconds only one report exists, so the timeout path does not
            // report again once the OAID was sent.
            assertFalse(Launcher.loop(() -> api.activations.size() > before + 1, 1));
            assertEquals("oaid-7", api.activations.get(before).get("oaid"));
        } finally {
            // The OAID is held statically and would otherwise reach later tests.
            MdidSdkHelper.setOaid(null);
        }
    }
}
