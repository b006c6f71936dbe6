/*
 * A single notification with no arguments, carrying no account data and no reason.
 */
package com.bradalin.gamesdk.core.api.callback;

/**
 * 帐号已注销（悬浮球切换帐号、注销帐号或游戏调用 sdkLogout）。
 */
public interface WDLogoutCallback {
    void onLogout();
}
