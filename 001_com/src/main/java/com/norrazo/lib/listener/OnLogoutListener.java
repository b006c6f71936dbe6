/*
 * Single callback that carries the logout outcome as a LogoutResult.
 */
package com.norrazo.lib.listener;

import com.norrazo.lib.cp.LogoutResult;

/**
 * 注销结果回调
 */
public interface OnLogoutListener {
    void onLogoutResult(LogoutResult logoutResult);
}
