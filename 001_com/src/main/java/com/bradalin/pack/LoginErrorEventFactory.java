package com.bradalin.pack;

/**
 * Open login result for the game's login callback: copied from the internal LoginResult, or a
 * failure from create(code, msg).
 */
public class LoginErrorEventFactory {
    private int ret;
    private String userInfo;
    private int loginCode;
    private String loginMsg;

    public LoginErrorEventFactory(LoginResult result) {
        this.ret = result.getRet();
        this.userInfo = result.getUserInfo();
        this.loginCode = result.getLoginCode();
        this.loginMsg = result.getLoginMsg();
    }

    private LoginErrorEventFactory(int loginCode, String loginMsg) {
        this.ret = 1;
        this.loginCode = loginCode;
        this.loginMsg = loginMsg;
    }

    public static LoginErrorEventFactory create(int loginCode, String loginMsg) {
        return new LoginErrorEventFactory(loginCode, loginMsg);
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
