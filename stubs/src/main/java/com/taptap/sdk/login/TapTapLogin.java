// Stand-in for the TapTap SDK's TapTapLogin (tap-login is an AAR not available here). It shows no
// authorisation screen: after TapTapSdk.init it answers at once, on the main thread, with an account whose
// open id and token are made from the client id and token, so the SDK's own code after it runs. Before init
// it fails, as the real SDK does.
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

public class TapTapLogin {
    private static int loginCount = 0;

    public static void loginWithScopes(Activity activity, String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        final String clientId = TapTapSdk.clientId();
        final String clientToken = TapTapSdk.clientToken();
        final int count = ++loginCount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (clientId == null) {
                    callback.onFail(new TapTapException("TapTapSdk is not initialized"));
                    return;
                }
                AccessToken token = new AccessToken("kid-" + clientId + "-" + count,
                        Integer.toHexString((clientToken + "-" + count).hashCode()));
                callback.onSuccess(new TapTapAccount("openid-" + clientId, token));
            }
        });
    }
}
