/*
 * Holds one saved login account and converts it to and from a JSONObject with fixed keys. An
 * account is identified by compositeId, the string "userName|userId", which the name and id
 * setters rebuild and which getCompositeId and fromJson rebuild when it is empty; isSameAccount
 * compares accounts by this value. channelType sorts accounts into plain account, phone or
 * third-party. When JSON without a channelType key is read, the type is inferred and the transient
 * migrated flag is set, so the caller can tell that the record should be saved again.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount {

    public static final int TYPE_ACCOUNT = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_THIRD_PARTY = 2;

    private static final String KEY_ID = "id";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_REAL_NAME = "userRealName";
    private static final String KEY_USER_TOKEN = "userToken";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_PWD = "userPwd";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_LOGIN_TIME = "loginTime";
    private static final String KEY_CHANNEL_TYPE = "channelType";

    /**
     * Matches 11 digits that begin with 1 followed by a digit from 3 to 9; "12000000000" fails on
     * its second digit.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private String userName;
    private String realName;
    private String token;
    private String userId;
    private String password;
    private int loginType;
    private long loginTime;
    private int channelType = TYPE_ACCOUNT;
    private String compositeId;
    /**
     * Transient and not written by toJson; it is only true on an object that fromJson built from
     * JSON without a channelType key.
     */
    public transient boolean migrated;

    public UserAccount() {
    }

    /**
     * Turns null strings into "" and always starts the account as TYPE_ACCOUNT whatever loginType
     * is; callers that want a phone or third-party type must call setChannelType.
     */
    public UserAccount(String userName, String realName, String token,
                       int loginType, String userId, String password, long loginTime) {
        this.userName = userName != null ? userName : "";
        this.realName = realName != null ? realName : "";
        this.token = token != null ? token : "";
        this.userId = userId != null ? userId : "";
        this.password = password != null ? password : "";
        this.loginType = loginType;
        this.loginTime = loginTime;
        this.channelType = TYPE_ACCOUNT;
        this.compositeId = buildCompositeId(userName, userId);
    }

    /**
     * For example ("alice", "42") gives "alice|42", and (null, null) gives "|". That value is not
     * empty, so getCompositeId keeps it instead of rebuilding it.
     */
    public static String buildCompositeId(String userName, String userId) {
        String name = userName != null ? userName : "";
        String id = userId != null ? userId : "";
        return name + "|" + id;
    }

    /**
     * Rules are checked in this order: a TapTap login is third-party, then the phone login, phone
     * register and one-key login types are phone, and any other type is phone only if userName
     * looks like a phone number.
     */
    public static int resolveChannelType(int loginType, String userName) {
        if (loginType == LoginManager.TYPE_TAPTAP_LOGIN) {
            return TYPE_THIRD_PARTY;
        }
        if (loginType == LoginManager.TYPE_PHONE_LOGIN
                || loginType == LoginManager.TYPE_PHONE_REGISTER
                || loginType == LoginManager.TYPE_ONEKEY_LOGIN) {
            return TYPE_PHONE;
        }
        return isPhoneNumber(userName) ? TYPE_PHONE : TYPE_ACCOUNT;
    }

    /**
     * Unlike the constructor, these setters store null as given; toJson later writes a null field
     * as "".
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Rebuilds compositeId from the new id and the current name, which replaces any value set
     * through setCompositeId.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        this.compositeId = buildCompositeId(userName, userId);
    }

    public void setUserName(String userName) {
        this.userName = userName;
        this.compositeId = buildCompositeId(userName, userId);
    }

    public String getRealName() {
        return realName;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCompositeId() {
        // Rebuilds the id only when it is null or "", which happens on an object made with the
        // no-arg constructor or after setCompositeId(null).
        if (TextUtils.isEmpty(compositeId)) {
            compositeId = buildCompositeId(userName, userId);
        }
        return compositeId;
    }

    public void setCompositeId(String compositeId) {
        this.compositeId = compositeId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ID, getCompositeId());
            json.put(KEY_USER_NAME, userName != null ? userName : "");
            json.put(KEY_REAL_NAME, realName != null ? realName : "");
            json.put(KEY_USER_TOKEN, token != null ? token : "");
            json.put(KEY_USER_ID, userId != null ? userId : "");
            json.put(KEY_USER_PWD, password != null ? password : "");
            json.put(KEY_LOGIN_TYPE, loginType);
            json.put(KEY_LOGIN_TIME, loginTime);
            json.put(KEY_CHANNEL_TYPE, channelType);
        } catch (JSONException e) {
        }
        return json;
    }

    public static UserAccount fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserAccount account = new UserAccount();
        try {
            // Missing string keys become "" and missing numbers become 0, so a record that holds
            // only some of the fields still loads.
            account.compositeId = json.optString(KEY_ID, "");
            account.userName = json.optString(KEY_USER_NAME, "");
            account.realName = json.optString(KEY_REAL_NAME, "");
            account.token = json.optString(KEY_USER_TOKEN, "");
            account.userId = json.optString(KEY_USER_ID, "");
            account.password = json.optString(KEY_USER_PWD, "");
            account.loginType = json.optInt(KEY_LOGIN_TYPE, 0);
            account.loginTime = json.optLong(KEY_LOGIN_TIME, 0L);
            if (json.has(KEY_CHANNEL_TYPE)) {
                account.channelType = json.optInt(KEY_CHANNEL_TYPE, TYPE_ACCOUNT);
            } else {
                // Records without channelType are classified by their loginType and userName, and
                // marked migrated so the caller can save them again with the new field.
                account.channelType = resolveChannelType(account.loginType, account.userName);
                account.migrated = true;
            }
        } catch (Exception e) {
        }
        // Rebuilds the id when the stored "id" is missing or empty, so every loaded account can be
        // matched by isSameAccount.
        if (TextUtils.isEmpty(account.compositeId)) {
            account.compositeId = buildCompositeId(account.userName, account.userId);
        }
        return account;
    }

    public boolean isSameAccount(UserAccount other) {
        if (other == null) {
            return false;
        }
        // Accounts match only when their composite ids are equal; two accounts that both lack a
        // name and an id both give "|" and so count as the same account.
        return TextUtils.equals(getCompositeId(), other.getCompositeId());
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public static boolean isPhoneNumber(String userName) {
        // A null name is never a phone number, and the length check rejects strings of the wrong
        // length before the regex runs.
        return userName != null && userName.length() == 11 && PHONE_PATTERN.matcher(userName).matches();
    }
}
