/*
 * Holds one signed-in account and converts it to and from JSON text. fromJson, toJsonString and
 * toJsonObject form the strict round trip. toString gives a looser dump that skips an empty
 * password, token or real name. The strict converters return null instead of partial output
 * whenever a required field is empty or missing, so callers get either a complete record or
 * nothing.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import org.json.JSONObject;

public class LoginAccount {
    private String userName;
    private String userId;
    private String userPwd;
    private String userToken;
    private String userRealName;
    private boolean isNew;
    /**
     * Starts at 2 until setLoginType or fromJson changes it, and it is written into every JSON
     * form.
     */
    private int loginType = 2;

    public LoginAccount() {
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserPwd() {
        return this.userPwd;
    }

    public String getUserToken() {
        return this.userToken;
    }

    public String getUserRealName() {
        return this.userRealName;
    }

    public boolean isNew() {
        return this.isNew;
    }

    /**
     * The three optional strings are skipped when empty, so this text can lack keys that fromJson
     * reads; an account with no token, for example, prints without "userToken", and fromJson on
     * that text returns null.
     */
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("userName", this.userName);
            object.put("userId", this.userId);
            object.put("loginType", this.loginType);
            object.put("isNew", this.isNew);
            if (!TextUtils.isEmpty(this.userPwd)) {
                object.put("userPwd", this.userPwd);
            }

            if (!TextUtils.isEmpty(this.userToken)) {
                object.put("userToken", this.userToken);
            }

            if (!TextUtils.isEmpty(this.userRealName)) {
                object.put("userRealName", this.userRealName);
            }

            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On a JSON error the default Object.toString form is returned, so a caller that logs
            // the account does not get an exception.
            return super.toString();
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    /**
     * Every key is read with a throwing getter, so a missing key or a wrong type lands in the
     * catch and gives null; null or empty input gives null without parsing.
     */
    public static LoginAccount fromJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                LoginAccount account = new LoginAccount();
                account.userName = jsonObject.getString("userName");
                account.userId = jsonObject.getString("userId");
                account.userPwd = jsonObject.getString("userPwd");
                account.userToken = jsonObject.getString("userToken");
                account.isNew = jsonObject.getBoolean("isNew");
                account.userRealName = jsonObject.getString("userRealName");
                account.loginType = jsonObject.getInt("loginType");
                // Even after a full parse, the account is accepted only when user id, password and
                // user name are non-empty; token and real name may still be empty strings here.
                return !TextUtils.isEmpty(account.getUserId()) && !TextUtils.isEmpty(account.getUserPwd()) && !TextUtils.isEmpty(account.getUserName()) ? account : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static String toJsonString(LoginAccount account){
        // Unlike fromJson, all five strings including token and real name must be non-empty, so an
        // account with an empty token gives null here.
        if (account != null && !TextUtils.isEmpty(account.getUserId()) && !TextUtils.isEmpty(account.getUserName()) && !TextUtils.isEmpty(account.getUserPwd()) && !TextUtils.isEmpty(account.getUserToken()) && !TextUtils.isEmpty(account.getUserRealName())) {
            try {
                JSONObject object = new JSONObject();
                object.put("userName", account.getUserName());
                object.put("userId", account.getUserId());
                object.put("userPwd", account.getUserPwd());
                object.put("userToken", account.getUserToken());
                object.put("isNew", account.isNew());
                object.put("userRealName", account.getUserRealName());
                object.put("loginType", account.getLoginType());
                return object.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Same checks and keys as toJsonString, but returns the JSONObject itself for callers that
     * embed it in a larger document.
     */
    public static JSONObject toJsonObject(LoginAccount account) {
        if (account != null && !TextUtils.isEmpty(account.getUserId()) && !TextUtils.isEmpty(account.getUserName()) && !TextUtils.isEmpty(account.getUserPwd()) && !TextUtils.isEmpty(account.getUserToken()) && !TextUtils.isEmpty(account.getUserRealName())) {
            try {
                JSONObject object = new JSONObject();
                object.put("userName", account.getUserName());
                object.put("userId", account.getUserId());
                object.put("userPwd", account.getUserPwd());
                object.put("userToken", account.getUserToken());
                object.put("isNew", account.isNew());
                object.put("userRealName", account.getUserRealName());
                object.put("loginType", account.getLoginType());
                return object;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
