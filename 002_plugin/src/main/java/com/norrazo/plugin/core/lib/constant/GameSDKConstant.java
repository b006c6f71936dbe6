/*
 * Process-wide mutable static flags and texts, with no synchronization. For example,
 * LoginPresenter sets isLogin on login and clears it on logout, and BindPhoneDialog sets
 * isPhoneBind.
 */
package com.norrazo.plugin.core.lib.constant;

/**
 * 初始化和登录得到的全局开关与文案
 */
public class GameSDKConstant {
    public static boolean isCertificate;
    public static boolean isForceBindPhone;
    public static boolean NoticeSwitch;
    public static boolean NOTICE_NUMS;
    public static boolean isLogining;
    public static boolean isLogin;
    public static boolean isPhoneBind;
    public static String NoticeUrl;
    public static String ACTIVITY_NOTICE;
    public static String SMALL_TIP;
    public static String GAME_NAME;
    public static String app_download_url;
    public static String COUPIN_TIPS;
    public static String WELFARE_TIPS;
    public static String TIPS;
    public static int is_low_game;
}
