/*
 * Read-only holder for the app initialization response. It carries several server and page URLs,
 * numeric switches such as real_name_auth, bind_phone and notice_switch, and display texts. It has
 * no setters or constructor, so its fields are filled only by reflection and otherwise stay null
 * or 0.
 */
package com.norrazo.plugin.core.data;

/**
 * appInit 的返回：接口域名、页面地址和游戏开关
 */
public class InItResult {
    private String api_url;
    private String pay_url;
    private String refer_url;
    private String h5_url;
    private String privacy_url;
    private String customer_url;
    private int real_name_auth;
    private int bind_phone;
    private int notice_switch;
    /**
     * notice_nums is an int here, while GameSDKConstant.NOTICE_NUMS is a boolean, so it cannot be
     * copied across unchanged.
     */
    private int notice_nums;
    private String notice_url;
    private String activity_notice;
    private String small_tip;
    private String game_name;
    private String app_download_url;
    /**
     * Kept as an int, matching the type of GameSDKConstant.is_low_game.
     */
    private int is_low_game;

    public String getApi_url() {
        return api_url;
    }

    public String getPay_url() {
        return pay_url;
    }

    public String getRefer_url() {
        return refer_url;
    }

    public String getH5_url() {
        return h5_url;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getCustomer_url() {
        return customer_url;
    }

    public int getReal_name_auth() {
        return real_name_auth;
    }

    public int getBind_phone() {
        return bind_phone;
    }

    public int getNotice_switch() {
        return notice_switch;
    }

    public int getNotice_nums() {
        return notice_nums;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public String getActivity_notice() {
        return activity_notice;
    }

    public String getSmall_tip() {
        return small_tip;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getApp_download_url() {
        return app_download_url;
    }

    public int getIs_low_game() {
        return is_low_game;
    }
}
