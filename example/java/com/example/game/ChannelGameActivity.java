/*
 * Builds its screen in code: a vertical LinearLayout of buttons, where a button's position in the
 * label array picks the SDK call in onAction. The result listener is registered before any SDK
 * call, and sdk.onCreate runs only after the content view is set. Each Activity callback calls
 * super first and then the matching sdk method with the same arguments.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norritro.sdk.baseimpl.BaseImplement;
import com.norritro.sdk.bean.OrderInfoBean;
import com.norritro.sdk.bean.RoleInfoBean;
import com.norritro.sdk.impl.ChannelshaoxingImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game on the aggregation channel (its Application is ChannelshaoxingNoProxyApplication): one button per
 * ChannelshaoxingImpl entry, the life-cycle, activity and permission results forwarded, and every after* result the
 * framework receives printed (and kept in {@link #results}).
 */
public class ChannelGameActivity extends Activity {
    /**
     * One SDK instance for the activity's whole life; it is public, so code holding the activity
     * can call it directly.
     */
    public final ChannelshaoxingImpl sdk = new ChannelshaoxingImpl();
    /**
     * Plain ArrayList appended from whatever thread the listener runs on; Launcher's loop polls it
     * for being non-empty.
     */
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set through a static method of BaseImplement, before sdk.onCreate and before any button
        // can be pressed.
        BaseImplement.setResultListener(new BaseImplement.ResultListener() {
            @Override
            public void onResult(String name, int code, String msg, Object data) {
                // A zero code and a null msg or data are left out: name "login", code 0, msg null,
                // data "u1" gives "login u1", while code -1 with msg "fail" gives "login -1 fail".
                String line = name + (code == 0 ? "" : " " + code) + (msg == null ? "" : " " + msg) + (data == null ? "" : " " + data);
                results.add(line);
                System.out.println("[channel] " + line);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A label's index is the action number that onAction switches on, so labels and cases must
        // stay in the same order; index 7, "退出", falls to default.
        String[] labels = {"初始化", "登录", "支付", "创建角色", "进入游戏", "角色升级", "注销", "退出"};
        for (int i = 0; i < labels.length; i++) {
            // Copied to a final local so the anonymous listener can capture the loop index.
            final int action = i;
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction(action);
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
        sdk.onCreate(this, savedInstanceState);
    }

    private void onAction(int action) {
        // Any number outside 0 to 6 reaches exit through default.
        switch (action) {
            case 0: sdk.initSDK(this); break;
            case 1: sdk.login(this, "0"); break;
            case 2: pay("6"); break;
            case 3: sdk.submitGameRoleInfo(this, role("roleCreate", "1")); break;
            case 4: sdk.submitGameRoleInfo(this, role("enterGame", "1")); break;
            case 5: sdk.submitGameRoleInfo(this, role("roleUplevel", "2")); break;
            case 6: sdk.logout(this); break;
            default: sdk.exit(this); break;
        }
    }

    /** A purchase of 60 diamonds for the given money. */
    public void pay(String money) {
        try {
            // cpOrderId is "cp" plus the current milliseconds, so two taps in the same millisecond
            // get the same id.
            JSONObject args = new JSONObject().put("cpOrderId", "cp" + System.currentTimeMillis()).put("productId", "diamond60")
                    .put("productName", "60钻石").put("productDesc", "60钻石").put("money", money).put("ext", "");
            // OrderInfoBean is passed empty; the order details travel in the JSON args, and the
            // role is reported with dataType "pay".
            sdk.pay(this, new OrderInfoBean(), role("pay", "1"), args);
        } catch (JSONException e) {
            // With constant keys and string values put does not fail here, so the checked
            // exception is only wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static RoleInfoBean role(String dataType, String level) {
        // Every field except dataType and level is fixed, so role("roleUplevel", "2") differs from
        // the enter-game report only in those two values.
        return new RoleInfoBean(dataType, "1", "一区", "1001", "勇者", level, "3000");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Like every forwarder below, this lets super handle the event before the sdk sees it.
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent is passed here, while the other forwarders also pass the activity.
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The arrays are passed on unchanged, in the same order as the system gave them.
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
