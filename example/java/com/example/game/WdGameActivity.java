/*
 * onCreate first lays out one button per action, each wired through the button helper to a lambda
 * that calls sdk. It then registers the logout, event and order-status listeners, calls
 * sdkOnCreate, and last calls sdkInit with KEY. Results from every WDCallback and the
 * WDPayCallback go through print with the action's name in front, so a line such as "login ok ..."
 * or "pay 1 msg" shows its source. Launcher's wd test waits for a log line starting with "init"
 * before it presses the login button.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradalin.gamesdk.core.api.IWDSdk;
import com.bradalin.gamesdk.core.api.WDPayInfo;
import com.bradalin.gamesdk.core.api.WDSubmitInfo;
import com.bradalin.gamesdk.core.api.callback.WDCallback;
import com.bradalin.gamesdk.core.api.callback.WDPayCallback;
import com.bradalin.pack.WdSdkImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The WD game as a game calls the SDK: sdkInit in onCreate with the game's key, one button per IWDSdk entry,
 * the life cycle and activity results forwarded, every callback printed (and kept in log).
 */
public class WdGameActivity extends Activity {

    /** The game's key from the platform (signs every request, encrypts uinfo). */
    public static final String KEY = "wd-example-game-key";
    /** The local server's port in assets/wd/wd_sdk.ini. */
    public static final int PORT = 18008;

    /**
     * Only used through the IWDSdk interface; WdSdkImpl is the one implementation created here.
     */
    public final IWDSdk sdk = new WdSdkImpl();
    /**
     * Plain ArrayList appended by print from whatever thread calls it; Launcher's loop scans it.
     */
    public final List<String> log = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // Each lambda captures this and calls the SDK only when its button is clicked, never while
        // onCreate runs.
        button(buttons, "登录", () -> sdk.sdkLogin(this, callback("login")));
        button(buttons, "切换账号", () -> sdk.sdkSwitchAccount(this, callback("switch")));
        button(buttons, "注销", () -> sdk.sdkLogout(this));
        // The WDPayInfo setters chain, each returning the same info object. The order id is "G"
        // plus the current milliseconds, so each tap gets a new id unless two taps fall in the
        // same millisecond.
        button(buttons, "支付", () -> sdk.sdkPay(this, new WDPayInfo().setPayMoney("6").setPayOrderId("G" + System.currentTimeMillis())
                .setPayGoodsId("gem60").setPayGoodsDesc("60钻石").setPayOrderName("钻石").setPayRoleName("勇者").setPayRoleId("r1")
                .setPayRoleLevel("10").setPayRoleVip("0").setPayServerId("s1").setPayServerName("一区").setPayExt("ext")
                .setPayGameSign("sign"), new WDPayCallback() {
            @Override
            public void onSuccess(String info) {
                print("pay ok " + info);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures print the code and message, so code 2 with msg "cancel" prints "pay 2
                // cancel".
                print("pay " + code + " " + msg);
            }
        }));
        // Reports submit type "enterServer" with the same role and server values the pay button
        // sends.
        button(buttons, "上报角色", () -> sdk.sdkSubmitInfo(this, new WDSubmitInfo().setSubmitType("enterServer").setRoleId("r1")
                .setRoleName("勇者").setRoleLevel("10").setRoleVip("0").setServerId("s1").setServerName("一区"), callback("submit")));
        button(buttons, "公告", () -> sdk.sdkShowAnnouncement(this));
        // A block lambda because the params map has to be built first; only role_id is sent.
        button(buttons, "客服", () -> {
            Map<String, String> params = new HashMap<>();
            params.put("role_id", "r1");
            sdk.sdkFollowKeFu(this, params);
        });
        // sdkGetConfig returns its value directly, and that value is printed at once instead of
        // arriving through a callback.
        button(buttons, "配置", () -> print("config " + sdk.sdkGetConfig(this)));
        button(buttons, "退出", () -> sdk.sdkGameExit(this, callback("exit")));
        setContentView(buttons);

        // These three listeners are registered ahead of sdkOnCreate and sdkInit, so they are in
        // place for anything those calls trigger.
        sdk.setLogoutCallback(() -> print("logout"));
        sdk.registerSDKEventReceive(this, (name, params) -> print("event " + name + " " + params));
        sdk.setSdkOrderStatusCallback(this, callback("order"));
        sdk.sdkOnCreate(this);
        // Runs last in onCreate; its result prints as "init ok ..." or "init <code> <msg>", the
        // line Launcher waits for.
        sdk.sdkInit(this, KEY, callback("init"));
    }

    /**
     * Buttons are added in call order, so their order from top to bottom follows the calls in
     * onCreate.
     */
    private void button(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        // The Runnable runs on the click, on the thread that delivers the click.
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    /**
     * Each call builds a new WDCallback, and name only prefixes the printed lines:
     * callback("login") failing with code 1 and msg "err" prints "login 1 err".
     */
    public WDCallback callback(final String name) {
        return new WDCallback() {
            @Override
            public void onSuccess(String info) {
                print(name + " ok " + info);
            }

            @Override
            public void onFailed(int code, String msg) {
                print(name + " " + code + " " + msg);
            }
        };
    }

    /**
     * Appends to log first, then echoes the line to standard output with a "[WdGame] " prefix.
     */
    void print(String line) {
        log.add(line);
        System.out.println("[WdGame] " + line);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Like every forwarder below, this calls super first and then the sdk method for the same
        // event, with this activity.
        sdk.sdkOnStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.sdkOnRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.sdkOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.sdkOnPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.sdkOnStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.sdkOnDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike ChannelGameActivity, the activity is passed along with the intent.
        sdk.sdkOnNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.sdkOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only reached for configuration changes that the activity handles itself; for other
        // changes Android recreates the activity instead.
        sdk.sdkOnConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and both arrays are passed on unchanged, together with this activity.
        sdk.sdkOnRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
