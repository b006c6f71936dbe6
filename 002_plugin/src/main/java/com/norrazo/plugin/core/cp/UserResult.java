/*
 * Mutable holder for one login outcome, filled field by field through setters and passed to
 * OnLoginListener.onFinish. On success LoginPresenter sets resultCode to 1 and copies every field
 * from the server login response. On failure or cancel it sets resultCode to -1 and only a
 * message, so all other fields stay null or 0.
 */
package com.norrazo.plugin.core.cp;

/**
 * 登录结果，CPCallback 把它转成宿主的 plugin_* Bundle
 */
public class UserResult {
    private int resultCode;
    private String resultMsg;
    private String userId;
    private String token;
    /**
     * Filled from the login response's small_token; the response has no separate auth value.
     */
    private String auth;
    private String timeStamp;
    /**
     * Stays 0 on the failure path, because loginFail never sets it.
     */
    private int ageStatus;
    private String birthday;
    /**
     * Copied unchanged from JYLoginResult's extra_param.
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

    public String getToken() {
        return token;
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

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getAgeStatus() {
        return ageStatus;
    }

    public void setAgeStatus(int ageStatus) {
        this.ageStatus = ageStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getExtra_param() {
        return extra_param;
    }

    public void setExtra_param(String extra_param) {
        this.extra_param = extra_param;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }
}
