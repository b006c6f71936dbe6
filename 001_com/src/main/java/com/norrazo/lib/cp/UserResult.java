/*
 * Mutable login result that is filled field by field through setters, with no constructor
 * arguments, so any field not set stays null or 0.
 */
package com.norrazo.lib.cp;

/**
 * 登录结果，resultCode 为 1 代表登录成功, -1 代表登录失败
 */
public class UserResult {
    private int resultCode;
    private String resultMsg;
    private String userId;
    private String token;
    private String auth;
    private String timeStamp;
    /**
     * Kept as an int, while every other login detail is a string.
     */
    private int ageStatus;
    private String birthday;
    /**
     * The underscore name matches setExtra_param and the plugin_extra_param Bundle key written by
     * CPCallback.
     */
    private String extra_param;
    private String loginUrl;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setAgeStatus(int ageStatus) {
        this.ageStatus = ageStatus;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setExtra_param(String extra_param) {
        this.extra_param = extra_param;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }
}
