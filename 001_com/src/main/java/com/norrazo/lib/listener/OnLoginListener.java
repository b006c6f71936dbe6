/*
 * Single callback that carries the whole login outcome as a UserResult.
 */
package com.norrazo.lib.listener;

import com.norrazo.lib.cp.UserResult;

/**
 * 登录结果回调
 */
public interface OnLoginListener {
    void onFinish(UserResult userResult);
}
