/*
 * Receives both login success and login failure as a single UserResult through onFinish.
 */
package com.norrazo.plugin.core.lib.listener;

import com.norrazo.plugin.core.cp.UserResult;

public interface OnLoginListener {
    void onFinish(UserResult userResult);
}
