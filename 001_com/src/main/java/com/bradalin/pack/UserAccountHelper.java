/*
 * Keeps a saved-account list as a JSON array string in LoginFileStore, plus two single-account
 * records in SdkConfig. Each list change reads the whole list through getUserList, edits it in
 * memory, and writes it all back. addUser puts an account first after dropping entries with the
 * same userId, removeUser drops entries by userId, and recordLogin updates the password by
 * userName in both the current-user record and the list. setCurrentUser and getCurrentUser use the
 * last-login slot, while setLoginUser and getLastUser use the phone-login slot.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountHelper {

    /**
     * Accounts without a name or password are ignored. The new account goes to the front, so the
     * list runs from most recent to oldest. Entries match only by userId; if either id is empty
     * nothing is removed, so an account without an id can appear more than once.
     */
    public static void addUser(LoginAccount loginAccount) {
        if (loginAccount == null || TextUtils.isEmpty(loginAccount.getUserName()) || TextUtils.isEmpty(loginAccount.getUserPwd())) {
            return;
        }
        LinkedList<LoginAccount> list = getUserList();
        if (list != null) {
            if (!list.isEmpty()) {
                Iterator<LoginAccount> iterator = list.iterator();
                while (iterator.hasNext()) {
                    LoginAccount account = iterator.next();
                    if (!TextUtils.isEmpty(loginAccount.getUserId()) && !TextUtils.isEmpty(account.getUserId()) && loginAccount.getUserId().equals(account.getUserId())) {
                        iterator.remove();
                    }
                }
            }
            list.addFirst(loginAccount);
        }
        // Entries whose toJsonObject result is null are left out; if none remain, the file is not
        // rewritten. Exceptions are printed and swallowed.
        if (list != null && !list.isEmpty()) {
            try {
                JSONArray sortArray = new JSONArray();
                for (int i =0 ; i < list.size(); i ++) {
                    JSONObject obj = LoginAccount.toJsonObject(list.get(i));
                    if (obj != null) {
                        sortArray.put(obj);
                    }
                }
                if (sortArray.length() > 0) {
                    LoginFileStore.saveLogin(sortArray.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every entry whose userId equals the given one. An empty list, or an account without
     * a userId, returns without writing.
     */
    public static void removeUser(LoginAccount loginAccount) {
        LinkedList<LoginAccount> list = getUserList();
        if (list == null || list.isEmpty() || loginAccount == null || TextUtils.isEmpty(loginAccount.getUserId())) {
            return;
        }

        Iterator<LoginAccount> iterator = list.iterator();
        while (iterator.hasNext()) {
            LoginAccount account = iterator.next();
            if (!TextUtils.isEmpty(loginAccount.getUserId()) && !TextUtils.isEmpty(account.getUserId()) && loginAccount.getUserId().equals(account.getUserId())) {
                iterator.remove();
            }
        }
        if (!list.isEmpty()) {
            try {
                JSONArray sortArray = new JSONArray();
                for (int i =0 ; i < list.size(); i ++) {
                    JSONObject obj = LoginAccount.toJsonObject(list.get(i));
                    if (obj != null) {
                        sortArray.put(obj);
                    }
                }
                if (sortArray.length() > 0) {
                    LoginFileStore.saveLogin(sortArray.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Removing the last entry clears the stored list with an empty string, which
            // getUserList reads back as an empty list.
            LoginFileStore.saveLogin("");
        }
    }

    /**
     * Returns a new list, empty when nothing is stored. Entries are appended in stored order, and
     * those that fromJson returns as null are skipped. A non-object element throws, which stops
     * the loop but keeps the entries read so far.
     */
    public static LinkedList<LoginAccount> getUserList() {
        LinkedList<LoginAccount> list = new LinkedList<>();
        String result = LoginFileStore.loadSavedLogin();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray userArray = new JSONArray(result);
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject user = userArray.getJSONObject(i);
                    if (user != null && !TextUtils.isEmpty(user.toString())) {
                        LoginAccount account = LoginAccount.fromJson(user.toString());
                        if (account != null) {
                            list.addLast(account);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Stores the account in SdkConfig's last-login slot, which getCurrentUser reads back.
     */
    public static void setCurrentUser(LoginAccount loginAccount) {
        String result = LoginAccount.toJsonString(loginAccount);
        SdkConfig.setLastLogin(result);

    }

    /**
     * Stores the account in SdkConfig's phone-login slot, which getLastUser reads back.
     */
    public static void setLoginUser(LoginAccount loginAccount) {
        String result = LoginAccount.toJsonString(loginAccount);
        SdkConfig.setPhoneLogin(result);
    }

    public static LoginAccount getCurrentUser() {
        LoginAccount account = LoginAccount.fromJson(SdkConfig.getUserLastLogin());
        return account;
    }
    /**
     * 返回手机上最后一次登录的账户数据
     */
    public static LoginAccount getLastUser() {
        LoginAccount account = LoginAccount.fromJson(SdkConfig.getPhoneLogin());
        return account;
    }

    /**
     * The new account holds only a name and password, and it is used only to update existing
     * records: no entry is added to the list, and no current user is created.
     */
    public static void recordLogin(String uname, String upwd) {
        if (TextUtils.isEmpty(upwd) || TextUtils.isEmpty(uname)) {
            return;
        }
        LoginAccount account = new LoginAccount();
        account.setUserPwd(upwd);
        account.setUserName(uname);
        updateCurrentUser(account);
        updateUserInList(account);

    }

    /**
     * Changes only the password, and only when the stored current user has the same userName; the
     * other fields of the stored record are kept.
     */
    private static void updateCurrentUser(LoginAccount loginAccount) {
        LoginAccount currentAccount = getCurrentUser();
        if (currentAccount == null || TextUtils.isEmpty(currentAccount.getUserName()) || TextUtils.isEmpty(loginAccount.getUserName())) {
            return;
        }
        if (!currentAccount.getUserName().equals(loginAccount.getUserName())) {
            return;
        }
        currentAccount.setUserPwd(loginAccount.getUserPwd());
        setCurrentUser(currentAccount);
    }

    /**
     * Matches by userName, unlike addUser and removeUser, which match by userId. Every entry with
     * that name gets the new password, and the list order is kept.
     */
    private static void updateUserInList(LoginAccount loginAccount) {
        LinkedList<LoginAccount> list = getUserList();
        if (list != null && !list.isEmpty()) {
            Iterator<LoginAccount> iterator = list.iterator();
            while (iterator.hasNext()) {
                LoginAccount account = iterator.next();
                if (!TextUtils.isEmpty(account.getUserName()) && !TextUtils.isEmpty(loginAccount.getUserName()) && account.getUserName().equals(loginAccount.getUserName())) {
                    account.setUserPwd(loginAccount.getUserPwd());
                }
            }
        }
        if (list != null && !list.isEmpty()) {
            try {
                JSONArray sortArray = new JSONArray();
                for (int i =0 ; i < list.size(); i ++) {
                    JSONObject obj = LoginAccount.toJsonObject(list.get(i));
                    if (obj != null) {
                        sortArray.put(obj);
                    }
                }
                if (sortArray.length() > 0) {
                    LoginFileStore.saveLogin(sortArray.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a non-null account. When userId, real name or token is empty, it returns a fixed
     * message string instead of JSON. The real name is written under the key userName, and a
     * JSONException returns null.
     */
    public static String toJsonString(LoginAccount account) {
        if (TextUtils.isEmpty(account.getUserId()) || TextUtils.isEmpty(account.getUserRealName()) || TextUtils.isEmpty(account.getUserToken())) {
            return "no user data, please contact technical.";
        }

        try {
            JSONObject json = new JSONObject();
            json.put("userId", account.getUserId());
            json.put("userName", account.getUserRealName());
            json.put("token", account.getUserToken());
            json.put("isNew", account.isNew());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
