/*
 * Receives logout outcomes, including token expiry and sub-account switching, as a LogoutResult.
 */
package com.norrazo.plugin.core.lib.listener;

import com.norrazo.plugin.core.cp.LogoutResult;

public interface OnLogoutListener {
    void onLogoutResult(LogoutResult logoutResult);
}
