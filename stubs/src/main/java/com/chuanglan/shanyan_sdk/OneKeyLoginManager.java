// Stand-in for the ShanYan (Chuanglan) one-key login SDK's OneKeyLoginManager (the vendor AAR and the
// carriers' number service are not available here). It shows no auth page: init and the number prefetch
// answer success, and the one-key login answers at once with a token made from the app id, so the SDK's own
// code after it runs. Callbacks arrive on the main thread, as the real SDK delivers them.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean ipv6;
    private String appId;
    private PricacyOnClickListener privacyListener;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;
    private int authCount = 0;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void ipv6Enable(boolean enable) {
        this.ipv6 = enable;
    }

    public void init(Context context, final String appId, final InitListener listener) {
        this.appId = appId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(1022, "初始化成功");
            }
        });
    }

    public void setPrivacyOnClickListener(PricacyOnClickListener listener) {
        this.privacyListener = listener;
    }

    /** The stand-in has no auth page, so there is no auth Activity. */
    public Activity getAuthActivity() {
        return null;
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final boolean ready = appId != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.getPhoneInfoStatus(1022, "预取号成功");
                } else {
                    listener.getPhoneInfoStatus(1023, "未初始化");
                }
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        this.portraitConfig = portrait;
        this.landscapeConfig = landscape;
    }

    public void openLoginAuth(boolean finishOnSuccess, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.openListener = openListener;
        this.loginListener = loginListener;
        final String currentAppId = appId;
        // Each openLoginAuth call numbers its token, so successive logins get sy-<appId>-1,
        // sy-<appId>-2 and so on, where the real SDK returns a token issued through its carrier
        // service.
        final int count = ++authCount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OpenLoginAuthListener open = OneKeyLoginManager.this.openListener;
                OneKeyLoginListener login = OneKeyLoginManager.this.loginListener;
                if (currentAppId == null) {
                    if (open != null) {
                        open.getOpenLoginAuthStatus(1023, "未初始化");
                    }
                    if (login != null) {
                        login.getOneKeyLoginStatus(1023, "未初始化");
                    }
                    return;
                }
                if (open != null) {
                    open.getOpenLoginAuthStatus(1000, "拉起授权页成功");
                }
                if (login != null) {
                    login.getOneKeyLoginStatus(1000, tokenResult(currentAppId, count));
                }
            }
        });
    }

    private static String tokenResult(String appId, int count) {
        try {
            return new JSONObject().put("token", "sy-" + appId + "-" + count).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Only drops the stored themes: with no auth page here there is nothing to close, unlike the
     * real SDK, which closes its auth page.
     */
    public void finishAuthActivity() {
        portraitConfig = null;
        landscapeConfig = null;
    }

    public void removeAllListener() {
        openListener = null;
        loginListener = null;
        privacyListener = null;
    }
}
