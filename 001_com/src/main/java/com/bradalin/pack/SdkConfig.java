/*
 * Keeps process-wide SDK state in static fields of two kinds: plain in-memory fields for account,
 * role, channel, payment, support-contact and URL data, which last only as long as the process,
 * and values saved through SpStore under the keys declared below. initPrefs must run before any
 * persisted accessor, because those accessors use prefs directly and it stays null until then.
 * Some persisted values pass through CryptoUtil on write and back on read, while others are stored
 * as given, so each key must be read through its own getter. clearUserData and clearSessionData
 * reset different sets of the in-memory fields and leave every persisted value alone.
 */
package com.bradalin.pack;

import android.content.Context;
import android.text.TextUtils;

public class SdkConfig {
    /**
     * Stays null until initPrefs assigns it. Every method that reads or writes a preference calls
     * it directly, so calling one earlier throws a NullPointerException.
     */
    private static SpStore prefs;
    /**
     * Store name given to SpStore.open. Changing it opens a different store, and values saved
     * under the old name would no longer be read.
     */
    private static final String prefsName = "wd_sdk";

    private static boolean announcementOn;
    private static boolean voiceCodeOn;
    private static String ssoToken;
    private static boolean oneKeyPrefetched;
    private static boolean oneKeyLoginOn;
    private static boolean loggedOut;
    private static boolean autoLoginFlag;
    private static boolean remindFlag;
    private static String accessToken;
    /**
     * Holds 10 until setVoiceWait changes it. It is not reset by either clear method.
     */
    private static int voiceWait = 10;
    private static String idCard;
    private static String mobile;
    private static String realName;
    private static String pendingLogin;
    private static String announcementUrl;
    private static String kfHomepageUrl;
    private static String servicePhone;
    private static String kfUrl;
    private static String kfEmail;
    private static String kfQq;
    private static String qqNumber;
    private static String channelCode;
    private static String channelId;
    private static String companyName;
    private static String iconUrl;
    private static String forumUrl;
    private static String appName;
    private static String productName;
    private static String hotline;
    private static String serviceHours;
    private static String partnerList;
    private static String qqGroup;
    private static String wxAppId;
    private static String webDomain;
    private static String agreementUrl;
    private static String privacyUrl;
    private static String thirdPrivacyUrl;
    private static String childProtectionUrl;
    private static String customerPhoneOverride;
    /**
     * Public, so other code can assign it directly without going through setUserName.
     * clearUserData nulls it and clearSessionData does not.
     */
    public static String userName;
    private static String memberId;
    private static String dataVersion;
    private static String gameName;
    private static String clientId;
    private static String sdkChannel;
    private static String payChannel;
    private static String payType;
    private static String roleId;
    private static String roleName;
    private static String platformMemberId;
    private static String appVersion;
    private static String sdkVersion;
    private static String platformId;
    private static String signKey;
    private static String uname;
    private static String userId;
    private static String gameKey;

    // Preference keys
    private static final String storeWhereKey = "user_store_where";
    private static final String lastXKey = "fw_last_x";
    private static final String lastYKey = "fw_last_y";
    private static final String userRecordKey = "user_record";
    private static final String lastLoginKey = "user_last_login";
    private static final String phoneLoginKey = "user_phone_login";
    private static final String randomNameKey = "random_user_name";
    private static final String randomPwdKey = "random_user_pwd";
    private static final String updatePathKey = "update_apk_path";
    private static final String updateVersionKey = "update_apk_version";
    private static final String orderStatusKey = "order_status";
    private static final String orderStatusArrKey = "JY_ORDER_STATUS_ARR";
    private static final String loginAgreementKey = "login_agreement_checked";
    private static final String installIdKey = "install_id";
    private static final String agreeDoneKey = "is_agree_done";
    private static final String switchStatusKey = "fw_switch_status";
    private static final String gameSwitchKey = "fw_game_switch_status";
    private static final String firstActiveKey = "sdk_first_active";

    /**
     * Only clearUserData resets this field; clearSessionData leaves it set.
     */
    private static String gameId;

    /**
     * Replaces any handle opened earlier. Call it with a Context during startup, before the first
     * persisted get or set.
     */
    public static void initPrefs(Context context) {
        prefs = SpStore.open(context, prefsName);
    }

    /**
     * Uses the single-argument getInt, so an unsaved coordinate comes back as SpStore's own
     * default rather than one chosen here. getLastX works the same way.
     */
    public static int getLastY() {
        return prefs.getInt(lastYKey);
    }

    public static void setLastY(int val) {
        prefs.putInt(lastYKey, val);
    }

    public static void setSwitchStatus(boolean val) {
        prefs.putBoolean(switchStatusKey, val);
    }

    public static void setStoreWhere(int val) {
        prefs.putInt(storeWhereKey, val);
    }

    public static void setLoginAgreementChecked(boolean val) {
        prefs.putBoolean(loginAgreementKey, val);
    }

    public static void setRemindFlag(boolean val) {
        remindFlag = val;
    }

    public static void setDataVersion(String val) {
        dataVersion = val;
    }

    public static int getLastX() {
        return prefs.getInt(lastXKey);
    }

    public static void setQqGroup(String val) {
        qqGroup = val;
    }

    /**
     * Reads as true until something stores false. isSwitchStatus, by contrast, relies on the
     * single-argument getBoolean default.
     */
    public static boolean isGameSwitchOn() {
        return prefs.getBoolean(gameSwitchKey, true);
    }

    public static boolean isSwitchStatus() {
        return prefs.getBoolean(switchStatusKey);
    }

    public static void setClientId(String val) {
        clientId = val;
    }

    public static void setSignKey(String val) {
        signKey = val;
    }

    public static void setSdkChannel(String val) {
        sdkChannel = val;
    }

    public static void setPayChannel(String val) {
        payChannel = val;
    }

    public static void setRoleId(String val) {
        roleId = val;
    }

    public static void setGameName(String val) {
        gameName = val;
    }

    public static void setRoleName(String val) {
        roleName = val;
    }

    public static String getGameName() {
        return gameName;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getSignKey() {
        return signKey;
    }

    public static String getSdkChannel() {
        return sdkChannel;
    }

    public static String getPayChannel() {
        return payChannel;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static String getPayType() {
        return payType;
    }

    /**
     * Encrypts the value with CryptoUtil's default key before storing it. Read it back only
     * through getPhoneLogin, which applies the matching decrypt.
     */
    public static void setPhoneLogin(String val) {
        prefs.putString(phoneLoginKey, CryptoUtil.encryptWithDefaultKey(val));
    }

    /**
     * Stored as given, without encryption. getOrderStatus returns exactly this string.
     */
    public static void setOrderStatus(String val) {
        prefs.putString(orderStatusKey, val);
    }

    public static void setPrivacyUrl(String val) {
        privacyUrl = val;
    }

    /**
     * The name here and the password in setRandomUserPwd are both encrypted before saving. Each is
     * read back through its own decrypting getter.
     */
    public static void setRandomUserName(String val) {
        prefs.putString(randomNameKey, CryptoUtil.encryptWithDefaultKey(val));
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static void setGameId(String val) {
        gameId = val;
    }

    public static void setRandomUserPwd(String val) {
        prefs.putString(randomPwdKey, CryptoUtil.encryptWithDefaultKey(val));
    }

    public static void setThirdPrivacyUrl(String val) {
        thirdPrivacyUrl = val;
    }

    public static void setGameKey(String val) {
        gameKey = val;
    }

    public static String getOrderStatus() {
        return prefs.getString(orderStatusKey);
    }

    /**
     * Decrypts whatever setPhoneLogin stored. What an unsaved key yields depends on
     * prefs.getString and decryptWithDefaultKey, not on code here.
     */
    public static String getPhoneLogin() {
        return CryptoUtil.decryptWithDefaultKey(prefs.getString(phoneLoginKey));
    }

    public static String getRandomUserName() {
        return CryptoUtil.decryptWithDefaultKey(prefs.getString(randomNameKey));
    }

    public static void setPlatformId(String val) {
        platformId = val;
    }

    public static String getRandomUserPwd() {
        return CryptoUtil.decryptWithDefaultKey(prefs.getString(randomPwdKey));
    }

    public static void setUname(String val) {
        uname = val;
    }

    /**
     * Encrypted like setUpdatePath. Read both through getUpdateVersion and getUpdatePath so the
     * decrypt is applied.
     */
    public static void setUpdateVersion(String val) {
        prefs.putString(updateVersionKey, CryptoUtil.encryptWithDefaultKey(val));
    }

    public static String getGameId() {
        return gameId;
    }

    /**
     * Defaults to true, so a store where setSdkFirstActive has never run reports first activation.
     * Storing false flips it for later launches, because the value is persisted.
     */
    public static boolean isSdkFirstActive() {
        return prefs.getBoolean(firstActiveKey, true);
    }

    public static void setUpdatePath(String val) {
        prefs.putString(updatePathKey, CryptoUtil.encryptWithDefaultKey(val));
    }

    public static String getPlatformId() {
        return platformId;
    }

    /**
     * Stored encrypted. It is read back through getUserLastLogin, whose name differs from this
     * setter.
     */
    public static void setLastLogin(String val) {
        prefs.putString(lastLoginKey, CryptoUtil.encryptWithDefaultKey(val));
    }

    /**
     * Stored as plain text, unlike the last-login value. getUserRecord returns it unchanged.
     */
    public static void setUserRecord(String val) {
        prefs.putString(userRecordKey, val);
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setPartnerList(String val) {
        partnerList = val;
    }

    public static String getUpdatePath() {
        return CryptoUtil.decryptWithDefaultKey(prefs.getString(updatePathKey));
    }

    public static String getUpdateVersion() {
        return CryptoUtil.decryptWithDefaultKey(prefs.getString(updateVersionKey));
    }

    public static String getAgreementUrl() {
        // Precedence is the AppConfig value, then the locally set agreementUrl, then the built-in
        // address. Because the last step is a non-empty literal, this never returns null or empty.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getUserAgreementUrl())) {
            return AppConfig.getInstance().getUserAgreementUrl();
        } else {
            // Example: with AppConfig's value empty and agreementUrl set to "" by setAgreementUrl,
            // TextUtils.isEmpty is true, so the built-in address is returned.
            return TextUtils.isEmpty(agreementUrl) ? "https://www.publisher.example/agreement.html"
                    : agreementUrl;
        }
    }

    public static String getCompanyName() {
        return companyName;
    }

    public static String getUserLastLogin() {
        return CryptoUtil.decryptWithDefaultKey(prefs.getString(lastLoginKey));
    }

    /**
     * Returns 0 when nothing has been saved under this key.
     */
    public static int getStoreWhere() {
        return prefs.getInt(storeWhereKey, 0);
    }

    public static String getUserRecord() {
        return prefs.getString(userRecordKey);
    }

    /**
     * Reads the in-memory field, so a value passed to setVoiceWait lasts only for the current
     * process.
     */
    public static int getVoiceWait() {
        return voiceWait;
    }

    public static String getProductName() {
        return productName;
    }

    public static String getPlatformMemberId() {
        return platformMemberId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getIdCard() {
        return idCard;
    }

    public static String getMobile() {
        return mobile;
    }

    public static String getRealName() {
        return realName;
    }

    /**
     * Returns false until setLoginAgreementChecked(true) is saved. Because the value is persisted,
     * it stays checked across restarts.
     */
    public static boolean isLoginAgreementChecked() {
        return prefs.getBoolean(loginAgreementKey, false);
    }

    public static boolean isRemindFlag() {
        return remindFlag;
    }

    public static boolean isAnnouncementOn() {
        return announcementOn;
    }

    public static boolean isVoiceCodeOn() {
        return voiceCodeOn;
    }

    public static String getSsoToken() {
        return ssoToken;
    }

    public static boolean isOneKeyPrefetched() {
        return oneKeyPrefetched;
    }

    public static boolean isOneKeyLoginOn() {
        return oneKeyLoginOn;
    }

    public static boolean isAutoLoginFlag() {
        return autoLoginFlag;
    }

    public static boolean isLoggedOut() {
        return loggedOut;
    }

    public static String getPartnerList() {
        return partnerList;
    }

    /**
     * Persisted through prefs, so the first-active state outlives clearUserData and
     * clearSessionData.
     */
    public static void setSdkFirstActive(boolean val) {
        prefs.putBoolean(firstActiveKey, val);
    }

    public static void setLastX(int val) {
        prefs.putInt(lastXKey, val);
    }

    public static void setGameSwitchStatus(boolean val) {
        prefs.putBoolean(gameSwitchKey, val);
    }

    /**
     * Saved as an int. getAgreeDone returns 0 until this is called.
     */
    public static void setAgreeDone(int val) {
        prefs.putInt(agreeDoneKey, val);
    }

    public static String getAnnouncementUrl() {
        return announcementUrl;
    }

    public static void setHotline(String val) {
        hotline = val;
    }

    /**
     * Accepts any int, including zero or negative values, with no range check.
     */
    public static void setVoiceWait(int val) {
        voiceWait = val;
    }

    /**
     * Neither clear method resets this flag, so it keeps its value after a logout-style reset.
     */
    public static void setOneKeyPrefetched(boolean val) {
        oneKeyPrefetched = val;
    }

    public static void setServiceHours(String val) {
        serviceHours = val;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setWxAppId(String val) {
        wxAppId = val;
    }

    public static void setWebDomain(String val) {
        webDomain = val;
    }

    public static String getDataVersion() {
        return dataVersion;
    }

    public static String getHotline() {
        return hotline;
    }

    public static String getServiceHours() {
        return serviceHours;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getWxAppId() {
        return wxAppId;
    }

    public static String getQqGroup() {
        return qqGroup;
    }

    public static String getWebDomain() {
        return webDomain;
    }

    public static void setKfQq(String val) {
        kfQq = val;
    }

    public static void setQqNumber(String val) {
        qqNumber = val;
    }

    public static void setPayType(String val) {
        payType = val;
    }

    /**
     * The support-contact fields set here and below are read back by getters that replace null or
     * empty with "".
     */
    public static void setKfHomepageUrl(String val) {
        kfHomepageUrl = val;
    }

    public static void setServicePhone(String val) {
        servicePhone = val;
    }

    public static void setKfUrl(String val) {
        kfUrl = val;
    }

    public static void setKfEmail(String val) {
        kfEmail = val;
    }

    public static void setCustomerPhoneOverride(String val) {
        customerPhoneOverride = val;
    }

    public static int getAgreeDone() {
        return prefs.getInt(agreeDoneKey, 0);
    }

    public static String getQqNumber() {
        return qqNumber;
    }

    /**
     * Returns "" instead of null, so callers can use the result without a null check. For example,
     * kfHomepageUrl null gives "", and "abc" gives "abc". getServicePhone, getKfQq, getKfEmail and
     * getKfUrl behave the same way.
     */
    public static String getKfHomepageUrl() {
        return !TextUtils.isEmpty(kfHomepageUrl) ? kfHomepageUrl : "";
    }

    public static String getServicePhone() {
        return !TextUtils.isEmpty(servicePhone) ? servicePhone : "";
    }

    /**
     * Held only in memory. Both clear methods set it to null, so a new value is needed after
     * either call.
     */
    public static void setAccessToken(String val) {
        accessToken = val;
    }

    public static String getCustomerPhone() {
        // A non-empty override always wins over the AppConfig value. When both are empty, the
        // result is whatever the override holds (null or ""), not a default, so callers must
        // handle that.
        if (!TextUtils.isEmpty(customerPhoneOverride)) {
            return customerPhoneOverride;
        } else {
            // Example: with customerPhoneOverride null and AppConfig returning an empty string,
            // the override itself is returned, so the caller receives null.
            return !TextUtils.isEmpty(AppConfig.getInstance().getCustomerPhone()) ? AppConfig.getInstance().getCustomerPhone()
                    : customerPhoneOverride;
        }
    }

    public static String getKfQq() {
        return !TextUtils.isEmpty(kfQq) ? kfQq : "";
    }

    public static String getKfEmail() {
        return !TextUtils.isEmpty(kfEmail) ? kfEmail : "";
    }

    public static String getKfUrl() {
        return !TextUtils.isEmpty(kfUrl) ? kfUrl : "";
    }

    /**
     * Stored as plain text. getInstallId returns "" rather than null when nothing has been saved.
     */
    public static void setInstallId(String val) {
        prefs.putString(installIdKey, val);
    }

    public static void setMemberId(String val) {
        memberId = val;
    }

    public static void setPlatformMemberId(String val) {
        platformMemberId = val;
    }

    public static String getPrivacyUrl() {
        // Same precedence as getAgreementUrl: AppConfig, then privacyUrl, then the built-in
        // address, so the result is never empty.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getPrivacyUrl())) {
            return AppConfig.getInstance().getPrivacyUrl();
        } else {
            return TextUtils.isEmpty(privacyUrl) ? "https://www.publisher.example/privacy.html" : privacyUrl;
        }
    }

    public static void setUserId(String val) {
        userId = val;
    }

    public static String getThirdPrivacyUrl() {
        // Same precedence as getAgreementUrl: AppConfig, then thirdPrivacyUrl, then the built-in
        // address.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getThirdPrivacyUrl())) {
            return AppConfig.getInstance().getThirdPrivacyUrl();
        } else {
            // Example: with AppConfig empty and thirdPrivacyUrl null, TextUtils.isEmpty(null) is
            // true, so the built-in address is returned.
            return TextUtils.isEmpty(thirdPrivacyUrl) ? "https://www.publisher.example/thirdprivacy.html"
                    : thirdPrivacyUrl;
        }
    }

    public static String getMemberId() {
        return memberId;
    }

    public static void setAppName(String val) {
        appName = val;
    }

    public static void setSdkVersion(String val) {
        sdkVersion = val;
    }

    public static String getInstallId() {
        return prefs.getString(installIdKey, "");
    }

    public static void setAgreementUrl(String val) {
        agreementUrl = val;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUname() {
        return uname;
    }

    public static void setProductName(String val) {
        productName = val;
    }

    /**
     * Neither clear method touches ssoToken, so it outlives both resets until it is overwritten.
     */
    public static void setSsoToken(String val) {
        ssoToken = val;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppVersion(String val) {
        appVersion = val;
    }

    public static void setIdCard(String val) {
        idCard = val;
    }

    public static void setRealName(String val) {
        realName = val;
    }

    public static void setCompanyName(String val) {
        companyName = val;
    }

    public static void setChannelId(String val) {
        channelId = val;
    }

    public static void clearUserData() {
        // Clears the in-memory account, role, channel and payment fields. Persisted prefs values
        // stay, as do flags such as announcementOn, oneKeyPrefetched and oneKeyLoginOn. iconUrl, appName,
        // productName and qqNumber are kept here but are cleared by clearSessionData.
        gameId = null;
        gameKey = null;
        platformId = null;
        platformMemberId = null;
        memberId = null;
        sdkVersion = null;
        uname = null;
        userId = null;
        accessToken = null;
        // Both clear methods set this to false, so auto-login has to be turned back on through
        // setAutoLoginFlag after a reset.
        autoLoginFlag = false;
        idCard = null;
        mobile = null;
        realName = null;
        signKey = null;
        sdkChannel = null;
        clientId = null;
        gameName = null;
        roleId = null;
        hotline = null;
        payType = null;
        qqGroup = null;
        serviceHours = null;
        dataVersion = null;
        roleName = null;
        channelId = null;
        companyName = null;
        // The public field is nulled here but not in clearSessionData.
        userName = null;
    }

    public static void clearSessionData() {
        // A narrower reset than clearUserData: the account and its token go; game, role and channel stay.
        // It also drops the display fields iconUrl, appName, productName and qqNumber.
        userId = null;
        uname = null;
        accessToken = null;
        autoLoginFlag = false;
        idCard = null;
        mobile = null;
        realName = null;
        // These four display fields are reset only here. clearUserData keeps them.
        iconUrl = null;
        appName = null;
        productName = null;
        qqNumber = null;
    }

    public static void setChildProtectionUrl(String val) {
        childProtectionUrl = val;
    }

    public static void setForumUrl(String val) {
        forumUrl = val;
    }

    public static String getChildProtectionUrl() {
        // Same precedence as getAgreementUrl: AppConfig, then childProtectionUrl, then the built-in
        // address.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getChildProtectionUrl())) {
            return AppConfig.getInstance().getChildProtectionUrl();
        } else {
            // Example: with AppConfig empty and childProtectionUrl "x", TextUtils.isEmpty("x") is
            // false, so "x" is returned.
            return TextUtils.isEmpty(childProtectionUrl) ? "https://www.publisher.example/childProtection.html"
                    : childProtectionUrl;
        }
    }

    public static void setUserName(String val) {
        userName = val;
    }

    public static String getForumUrl() {
        return forumUrl;
    }

    public static void setOneKeyLoginOn(boolean val) {
        oneKeyLoginOn = val;
    }

    public static void setAutoLoginFlag(boolean val) {
        autoLoginFlag = val;
    }

    public static void setVoiceCodeOn(boolean val) {
        voiceCodeOn = val;
    }

    /**
     * Returns null after clearSessionData until setIconUrl is called again.
     */
    public static String getIconUrl() {
        return iconUrl;
    }

    /**
     * Neither clear method resets loggedOut, so it keeps the last value set here across both
     * resets.
     */
    public static void setLoggedOut(boolean val) {
        loggedOut = val;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static void setMobile(String val) {
        mobile = val;
    }

    public static void setAnnouncementUrl(String val) {
        announcementUrl = val;
    }

    /**
     * Neither clear method resets announcementOn, so it keeps its value until it is set again.
     */
    public static void setAnnouncementOn(boolean val) {
        announcementOn = val;
    }

    public static void setIconUrl(String val) {
        iconUrl = val;
    }
}
