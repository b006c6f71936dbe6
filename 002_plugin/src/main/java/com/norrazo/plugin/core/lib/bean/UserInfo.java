/*
 * Mutable record of the logged-in account. LoginPresenter.loginSuccess fills user_id, small_id and
 * nickname from the login response and stores the record in JYWanUserInfo. Clearing the login
 * replaces the whole record with null rather than emptying these fields.
 */
package com.norrazo.plugin.core.lib.bean;

/**
 * 当前登录的账号（平台账号和小号）
 */
public class UserInfo {
    private String user_id;
    private String small_id;
    private String nickname;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSmall_id() {
        return small_id;
    }

    public void setSmall_id(String small_id) {
        this.small_id = small_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
