/*
 * Tests the update flow that the SDK's init asks for, and the privacy gate that can stand in front
 * of the game activity. The update tests set updateState and updateUrl on the local server,
 * optionally supply the package bytes, start the game with launch(), and then drive the update
 * dialog and the alert boxes in turn. The privacy tests run under WdGameApplication, whose
 * installed Instrumentation decides whether newActivity builds WdGameActivity or
 * WDPrivacyActivity. Each privacy test first resets the static privacy-started and agree state,
 * and always puts the ActivityThread's original Instrumentation back in a finally block.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.bradalin.gamesdk.core.api.WDPrivacyActivity;
import com.example.game.WdGameActivity;
import com.example.game.WdGameApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J17 the update init asks for (browser, download, the installer's checks) and J21 the privacy gate. */
public class WdUpdatePrivacyTest extends WdAccountTestBase {

    /**
     * Returns the message of the latest AlertDialog Robolectric recorded, or null before any alert
     * has shown; an earlier alert's text stays readable until a newer one replaces it, so callers
     * compare for the exact text they expect.
     */
    private static String alert() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Runs the looper until the latest confirm box says text. */
    private void awaitAlert(String text) throws Exception {
        // Polls at most 500 idle rounds; if the text never appears, the assertEquals below fails
        // showing the last message seen.
        for (int i = 0; i < 500 && !text.equals(alert()); i++) {
            idle();
        }
        assertEquals(text, alert());
    }

    @Test
    public void forcedUpdateInBrowserModeOpensTheUrl() throws Exception {
        // Per this test's name and assertions, state 3 is a forced update handled in a browser: no
        // cancel button, no dismissal, and confirm opens the URL.
        api.updateState = 3;
        api.updateUrl = "http://127.0.0.1:18008/download/game.apk";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(api.updateUrl));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a handler for the ACTION_VIEW intent of exactly this URL, so the intent
        // resolves to an activity in the sandbox.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        launch();
        Dialog update = awaitDialog("confirm_btn");
        assertFalse(view(update, "cancel_btn").isShown());
        assertFalse(shadowOf(update).isCancelable());
        click(update, "confirm_btn");
        // The next started activity carries the update URL as its data, showing confirm handed the
        // link to a viewer rather than downloading it.
        assertEquals(api.updateUrl, shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionalUpdateDownloadsThenTheInstallerRefusesAnotherGamesPackage() throws Exception {
        api.updateState = 2;
        api.updateUrl = "http://127.0.0.1:18008/download/wd_game.apk";
        // Twelve bytes that are not a real package, so only the archive info registered below
        // tells the package manager what the file contains.
        account.updatePackage = "another game".getBytes();
        launch();
        // The path the download is expected to land at: wd_update_files/wd_game.apk under the
        // cache dir, named after the last segment of updateUrl.
        File apk = new File(game.getCacheDir(), "wd_update_files/wd_game.apk");
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "com.other.game";
        other.versionName = "9.0";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        // Registered before the download starts and keyed by the absolute path, so the install
        // check later reads a package named com.other.game instead of the game's own.
        shadowOf(game.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), other); // what the platform's parser reads in it
        Dialog update = awaitDialog("confirm_btn");
        click(update, "confirm_btn");
        // The mobile-data warning appears only when the network type is not WIFI, so it is
        // answered only in that case.
        if (!"WIFI".equals(NetworkUtil.getNetworkType())) {
            awaitAlert("当前不是WiFi网络，继续下载将消耗手机流量，是否继续？");
            answer(true);
        }
        awaitAlert("新版本已下载完成，请安装");
        // The file on disk has the served length (12 bytes here), proving the whole body was
        // written.
        assertEquals(account.updatePackage.length, apk.length());
        assertTrue(((TextView) view(update, "process_tv")).getText().toString().startsWith("正在下载..."));
        // Checks that the app's FileProvider maps the cached file to the wd_update path, the URI
        // an installer would be given.
        assertEquals("content://" + game.getPackageName() + ".WDFileProvider/wd_update/wd_game.apk",
                androidx.core.content.FileProvider.getUriForFile(game, game.getPackageName() + ".WDFileProvider", apk).toString());
        answer(true);
        awaitAlert("安装包校验失败，请联系客服");
        // A failed package check deletes the downloaded file.
        assertFalse(apk.exists());
        answer(false);
        // Declining after the failure lets init finish successfully, because this update (state 2)
        // is optional.
        assertTrue(await("init").startsWith("init ok"));
    }

    @Test
    public void forcedUpdateRetriesAPackageThatDoesNotParseOnceThenAsksToExit() throws Exception {
        api.updateState = 1;
        api.updateUrl = "http://127.0.0.1:18008/download/wd_game.apk";
        // The build's resource archive does parse as a package, but it carries no certificates, so
        // the check fails on signatures rather than on the package name.
        account.updatePackage = Files.readAllBytes(Paths.get("target/resources.ap_")); // this app's package, unsigned: no certificates
        launch();
        click(awaitDialog("confirm_btn"), "confirm_btn");
        // Two rounds: the first failure offers a retry, which is accepted; the second failure
        // announces that the game will exit and is left unanswered.
        for (String step : new String[]{"安装包校验失败", "安装包校验失败，游戏即将退出"}) {
            if (!"WIFI".equals(NetworkUtil.getNetworkType())) {
                awaitAlert("当前不是WiFi网络，继续下载将消耗手机流量，是否继续？");
                answer(true);
            }
            awaitAlert("新版本已下载完成，请安装");
            answer(true);
            awaitAlert(step);
            if (step.equals("安装包校验失败")) {
                answer(true);
            }
        }
        assertFalse(game.isFinishing()); // only the player's confirm ends the game
    }

    @Test
    @Config(application = WdGameApplication.class)
    public void privacyGateHoldsTheGameBackUntilThePlayerAgrees() throws Exception {
        // Resets the per-process privacy flag and the stored agreement, and loads AppConfig, so
        // the gate behaves as on a first launch.
        AppConfig.setPrivacyStarted(false);
        AppConfig.getInstance();
        SdkConfig.setAgreeDone(0);
        Instrumentation gate = gate();
        try {
            gateWorks(gate);
        } finally {
            // Restored in finally so that Robolectric finishes its run on its own Instrumentation
            // even when an assertion fails.
            ungate(gate);
        }
    }

    @Test
    @Config(application = WdGameApplication.class)
    public void forcedPrivacyAsksOncePerProcess() throws Exception {
        AppConfig.setPrivacyStarted(false);
        ((java.util.Properties) field(AppConfig.class, "properties").get(AppConfig.getInstance())).setProperty("force_privacy", "1");
        SdkConfig.setAgreeDone(1);
        ClassLoader loader = getClass().getClassLoader();
        Intent launch = launchIntent();
        Instrumentation gate = gate();
        try {
            assertTrue(gate.newActivity(loader, WdGameActivity.class.getName(), launch) instanceof WDPrivacyActivity);
            WDPrivacyActivity privacy = Robolectric.buildActivity(WDPrivacyActivity.class, launch).setup().get();
            click(awaitDialog("accept_btn"), "accept_btn");
            assertEquals(WdGameActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
            assertTrue(gate.newActivity(loader, WdGameActivity.class.getName(), launch) instanceof WdGameActivity);
            // Clearing the flag stands for a new process, so the forced gate is expected to appear
            // again.
            AppConfig.setPrivacyStarted(false); // a new process asks again
            assertTrue(gate.newActivity(loader, WdGameActivity.class.getName(), launch) instanceof WDPrivacyActivity);
        } finally {
            ungate(gate);
            AppConfig.setPrivacyStarted(false);
            // Dropping the AppConfig instance removes the force_privacy edit before the next test.
            field(AppConfig.class, "instance").set(null, null); // the next test reads wd_sdk.ini again
        }
    }

    private Intent launchIntent() {
        // The from extra lets the test check that the privacy activity forwards the original
        // launch extras to the game.
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), WdGameActivity.class.getName()).putExtra("from", "launcher");
    }

    /** The Instrumentation the example application's delegate installed. */
    private static Instrumentation gate() throws Exception {
        // ActivityThread and its getters are hidden APIs, so they are reached through reflection.
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        Instrumentation gate = (Instrumentation) thread.getClass().getMethod("getInstrumentation").invoke(thread);
        assertTrue(gate instanceof PrivacyInstrumentation);
        return gate;
    }

    /** Robolectric ends its instrumentation run on the Instrumentation it installed. */
    private static void ungate(Instrumentation gate) throws Exception {
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        // Puts back the Instrumentation that PrivacyInstrumentation wraps.
        field(thread.getClass(), "mInstrumentation").set(thread, ((PrivacyInstrumentation) gate).delegate);
    }

    private void gateWorks(Instrumentation gate) throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        Intent launch = launchIntent();
        // With no agreement stored, asking the gate for the game activity yields the privacy
        // activity instead.
        Activity first = gate.newActivity(loader, WdGameActivity.class.getName(), launch);
        assertTrue(first instanceof WDPrivacyActivity);

        WDPrivacyActivity privacy = Robolectric.buildActivity(WDPrivacyActivity.class, launch).setup().get();
        click(awaitDialog("accept_btn"), "accept_btn");
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(WdGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("launcher", next.getStringExtra("from"));
        assertTrue(privacy.isFinishing());
        assertEquals(1, SdkConfig.getAgreeDone());
        AppConfig.setPrivacyStarted(false); // a later start of the process
        // After agreeing, a later process start gets the game activity directly.
        assertTrue(gate.newActivity(loader, WdGameActivity.class.getName(), launch) instanceof WdGameActivity);

        SdkConfig.setAgreeDone(0);
        WDPrivacyActivity refused = Robolectric.buildActivity(WDPrivacyActivity.class, launch).setup().get();
        // Allows every permission except exit, which it turns into an exception carrying the
        // status, so the refuse button's System.exit can be observed without ending the test JVM.
        SecurityManager noExit = new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        Dialog refuse = awaitDialog("refuse_btn");
        String exit = null;
        System.setSecurityManager(noExit);
        try {
            click(refuse, "refuse_btn");
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Removed in finally so that later code can exit or run normally.
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
        assertTrue(refused.isFinishing());
    }
}
