/*
 * Checks the login token with the server once a minute and logs the user out when the check fails
 * with a TokenException. One shared presenter is created lazily on the first getPresenter call,
 * with no locking. startSDKPolling replaces any running timer, and each tick calls checkAuth.
 * TokenInvalid2Login stops the timer, logs out through ChannelSDK and reports logoutResult(1,
 * "token expired") to the registered interface.
 */
package com.norrazo.lib.channel.utils;

import com.norrazo.lib.SDK007Manager;
import com.norrazo.lib.channel.ChannelSDK;
import com.norrazo.lib.channel.net.ChannelHttpUtils;
import com.norrazo.lib.net.JsonCallback;
import com.norrazo.lib.utils.ToastUtil;
import com.norrazo.plugin.bridge.SDKInterface;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import com.suny.libs.net.exception.TokenException;

import java.util.concurrent.TimeUnit;

public class TokenPresenter {
    private static TokenPresenter presenter;

    public static TokenPresenter getPresenter() {
        if (presenter == null) {
            presenter = new TokenPresenter();
        }
        return presenter;
    }

    // SDK轮询检查token 1分钟
    private Disposable subscribe;
    public void startSDKPolling() {
        // Disposing first keeps a single timer even if start is called twice.
        stopSDKPolling();
        // The first check runs after one minute, not immediately; a count of Integer.MAX_VALUE
        // makes the run effectively unbounded, and the mapped tick value is unused.
        subscribe = Observable.intervalRange(0, Integer.MAX_VALUE, 60000, 60000, TimeUnit.MILLISECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long l) throws Throwable {
                        return l + 1;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long l) throws Throwable {
                        sdkPollingCheckToken();
                    }
                });
    }

    public void stopSDKPolling() {
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }
    private static void sdkPollingCheckToken() {
        ChannelHttpUtils.checkAuth(new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                // Every error is shown as a toast, including failures that are not token errors;
                // only a TokenException leads to logout.
                ToastUtil.makeText(SDK007Manager.getInstance().getContext(), e.getMessage());
                if (e instanceof TokenException) {
                    TokenInvalid2Login();
                }
            }

            @Override
            public void onResponse(String content) {
            }
        });
    }
    /**
     * Polling stops even when no SDK interface is registered; logout and the result callback are
     * skipped in that case.
     */
    public static void TokenInvalid2Login(){
        getPresenter().stopSDKPolling();
        SDKInterface sdkInterface = ChannelSDK.getSdkInterface();
        if (sdkInterface != null) {
            ChannelSDK.logout();
            sdkInterface.logoutResult(1, "token过期");
        }
    }
}
