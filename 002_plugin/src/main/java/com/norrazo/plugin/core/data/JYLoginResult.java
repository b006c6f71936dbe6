/*
 * Read-only server login response. LoginPresenter.loginSuccess stores the whole object in
 * JYLoginManager, copies user_id, small_id and nickname into UserInfo, and copies the rest into
 * the game's UserResult.
 */
package com.norrazo.plugin.core.data;

/**
 * 登录、注册和手机号登录的返回
 */
public class JYLoginResult {
    private String user_id;
    private String nickname;
    private String token;
    private String small_id;
    /**
     * JYLoginManager exposes this as the small token, and the game receives it as UserResult auth.
     */
    private String small_token;
    /**
     * A null or empty phone makes loginSuccess set GameSDKConstant.isPhoneBind to false.
     */
    private String phone;
    private String time_stamp;
    private int age_status;
    private String birthday;
    private String extra_param;
    private String login_url;

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public String getSmall_id() {
        return small_id;
    }

    public String getSmall_token() {
        return small_token;
    }

    public String getPhone() {
        return phone;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public int getAge_status() {
        return age_status;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getExtra_param() {
        return extra_param;
    }

    public String getLogin_url() {
        return login_url;
    }
}
