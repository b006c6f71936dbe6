/*
 * Game-facing login outcome. The LoginResult constructor copies all four fields. create sets ret
 * to 1 and keeps the given code and message, with userInfo left null.
 */
package com.bradalin.pack;

/**
 * Open login result for the game's login callback: copied from the internal LoginResult, or a
 * failure from create(code, msg).
 */
public class LoginNotice {
    private int ret;
    private String userInfo;
    private int loginCode;
    private String loginMsg;

    /**
     * Fields are read once here, so later changes to the LoginResult do not reach this notice.
     */
    public LoginNotice(LoginResult result) {
        this.ret = result.getRet();
        this.userInfo = result.getUserInfo();
        this.loginCode = result.getLoginCode();
        this.loginMsg = result.getLoginMsg();
    }

    private LoginNotice(int loginCode, String loginMsg) {
        this.ret = 1;
        this.loginCode = loginCode;
        this.loginMsg = loginMsg;
    }

    public static LoginNotice create(int loginCode, String loginMsg) {
        return new LoginNotice(loginCode, loginMsg);
    }

    public int getRet() {
        return ret;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public int getLoginCode() {
        return loginCode;
    }

    public String getLoginMsg() {
        return loginMsg;
    }
}
