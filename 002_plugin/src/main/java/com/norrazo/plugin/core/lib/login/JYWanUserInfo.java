/*
 * Keeps one user for the whole process in a static field, which setUserInfo replaces and
 * getUserInfo returns.
 */
package com.norrazo.plugin.core.lib.login;

import android.content.Context;

import com.norrazo.plugin.core.lib.bean.UserInfo;

/**
 * 当前登录用户，未登录时为 null
 */
public class JYWanUserInfo {
    private static UserInfo userInfo;

    /**
     * The context is never read, so every caller gets the same stored user.
     */
    public static UserInfo getUserInfo(Context context) {
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }
}
