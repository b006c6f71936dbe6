/*
 * Keeps a list of past logins and the id of the last chosen one, both encrypted with the default
 * key in the SpStore named wd_history_login. Every public operation reloads the whole list from
 * the store, changes it in memory and writes it back through persistAccounts, so no state is
 * cached between calls. The two save methods build a UserAccount and pass it to upsertAccount.
 * That method merges it into a matching entry or prepends it, caps the list at 100 and marks the
 * result as last selected. getAccounts and getLastSelectedAccount read the list sorted newest
 * first.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class LoginHistoryManager {
    /**
     * Upper bound on stored entries; when it is exceeded, upsertAccount drops the entries with the
     * oldest login times.
     */
    private static final int MAX_HISTORY_SIZE = 100;
    private static final Class<DeviceInfo> accountClass = DeviceInfo.class;
    private static final String STORE_NAME = "wd_history_login";
    private static final String KEY_LIST = "WD_HISTORY_LOGIN_LIST";
    private static final String KEY_LAST_SELECTED_ID = "WD_HISTORY_LAST_SELECTED_ID";
    private static final SpStore store = SpStore.getInstance(STORE_NAME);

    private LoginHistoryManager() {
    }

    /**
     * Returns the single instance held by SingletonHolder, created when that holder class is first
     * used.
     */
    public static LoginHistoryManager getInstance() {
        return LoginHistoryManager.SingletonHolder.getInstance();
    }

    /**
     * Returns whatever decryptWithDefaultKey yields for the stored value, which can be empty when
     * no selection was saved.
     */
    private String getLastSelectedId() {
        String encrypted = store.getString(KEY_LAST_SELECTED_ID);
        return CryptoUtil.decryptWithDefaultKey(encrypted);
    }

    /**
     * Empty or undecryptable data yields an empty list, not null; entries that fail to parse or
     * lack a user name are skipped.
     */
    private List<UserAccount> loadAccounts() {
        List<UserAccount> accounts = new ArrayList();
        String encryptedList = store.getString(KEY_LIST);
        String jsonList = CryptoUtil.decryptWithDefaultKey(encryptedList);
        if (TextUtils.isEmpty(jsonList)) {
            return accounts;
        } else {
            try {
                JSONArray array = new JSONArray(jsonList);

                for(int i = 0; i < array.length(); ++i) {
                    UserAccount account = UserAccount.fromJson(array.optJSONObject(i));
                    if (account != null && !TextUtils.isEmpty(account.getUserName())) {
                        accounts.add(account);
                    }
                }
            } catch (Exception exception) {
                // Keep the accounts parsed before the failure.
            }

            return accounts;
        }
    }

    /**
     * The login time is set to now, so the entry sorts first; only an empty user name makes this
     * return false.
     */
    public boolean saveAccountFields(String userName, String realName, String token, int loginType, String userID, String password) {
        if (TextUtils.isEmpty(userName)) {
            return false;
        }

        long now = System.currentTimeMillis();

        UserAccount account = new UserAccount(userName, realName, token, loginType, userID, password, now);

        return this.upsertAccount(account, true);
    }

    public void setLastSelectedAccount(UserAccount account) {
        // A null account or an empty composite id clears the selection instead of storing an empty
        // value.
        if (account == null || TextUtils.isEmpty(account.getCompositeId())) {
            this.clearLastSelected();
            return;
        }

        String encrypted = CryptoUtil.encryptWithDefaultKey(account.getCompositeId());
        store.putString(KEY_LAST_SELECTED_ID, encrypted);
    }

    public List<UserAccount> getAccounts() {
        List<UserAccount> accounts = this.loadAccounts();
        this.sortByTimeDesc(accounts);
        return accounts;
    }

    /**
     * Returns the entry whose composite id equals the stored selection; when none matches or none
     * is stored it returns the newest entry, and it returns null only when the list is empty.
     */
    public UserAccount getLastSelectedAccount() {
        List<UserAccount> accounts = this.getAccounts();
        if (accounts != null && !accounts.isEmpty()) {
            String lastSelectedId = this.getLastSelectedId();
            if (!TextUtils.isEmpty(lastSelectedId)) {
                Iterator iterator = accounts.iterator();

                while(iterator.hasNext()) {
                    UserAccount acc = (UserAccount)iterator.next();
                    if (TextUtils.equals(lastSelectedId, acc.getCompositeId())) {
                        return acc;
                    }
                }
            }

            // getAccounts sorted newest first, so index 0 is the most recent login.
            return accounts.get(0);
        } else {
            return null;
        }
    }

    private void sortByTimeDesc(List<UserAccount> accounts) {
        if (accounts != null && accounts.size() > 1) {
            Collections.sort(accounts, new Comparator<UserAccount>() {
                public int compare(UserAccount a, UserAccount b) {
                    // Comparing b before a gives descending order, so for times 200 and 100 the
                    // entry with 200 comes first; Collections.sort is stable, so equal times keep
                    // their stored order.
                    return Long.compare(b.getLoginTime(), a.getLoginTime());
                }
            });
        }

    }

    public boolean saveAccountFromLogin(LoginAccount loginAccount, long time) {
        if (loginAccount != null && !TextUtils.isEmpty(loginAccount.getUserName())) {
            // Zero or negative times are replaced by now, so a missing time does not push the
            // entry to the end of the newest-first order.
            if (time <= 0L) {
                time = System.currentTimeMillis();
            }

            UserAccount account = new UserAccount(loginAccount.getUserName(), loginAccount.getUserRealName(), loginAccount.getUserToken(), loginAccount.getLoginType(), loginAccount.getUserId(), loginAccount.getUserPwd(), time);

            return this.upsertAccount(account, true);
        } else {
            return false;
        }
    }

    private void clearLastSelected() {
        store.remove(KEY_LAST_SELECTED_ID);
    }

    /**
     * Matches only by composite id, and returns false when the account, its id or the stored list
     * is empty or when no entry matches.
     */
    public boolean removeAccount(UserAccount account) {
        if (account != null && !TextUtils.isEmpty(account.getCompositeId())) {
            List<UserAccount> list = this.loadAccounts();
            if (list != null && !list.isEmpty()) {
                int index = -1;

                int i;
                for(i = 0; i < list.size(); ++i) {
                    if (TextUtils.equals(list.get(i).getCompositeId(), account.getCompositeId())) {
                        index = i;
                        break;
                    }
                }

                if (index < 0) {
                    return false;
                } else {
                    list.remove(index);
                    this.persistAccounts(list);
                    String lastSelectedId = this.getLastSelectedId();
                    // If the removed entry was the selection, the selection moves to the newest
                    // remaining entry, or is cleared when none remain.
                    if (!TextUtils.isEmpty(lastSelectedId) && TextUtils.equals(lastSelectedId, account.getCompositeId())) {
                        if (list.isEmpty()) {
                            this.clearLastSelected();
                        } else {
                            this.sortByTimeDesc(list);
                            this.setLastSelectedAccount(list.get(0));
                        }
                    }

                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the list and selection keys are removed.
     */
    public void clearAll() {
        store.remove(KEY_LIST);
        store.remove(KEY_LAST_SELECTED_ID);
    }

    // Matches an existing entry by identity, then by user/real name, then by user id; the entry moves to the front.
    private boolean upsertAccount(UserAccount account, boolean markSelected) {
        if (account != null && !TextUtils.isEmpty(account.getUserName())) {
            if (account.getLoginTime() <= 0L) {
                account.setLoginTime(System.currentTimeMillis());
            }

            // The incoming account gets its composite id, built from user name and user id, before
            // it is compared or stored.
            String key = UserAccount.buildCompositeId(account.getUserName(), account.getUserId());
            account.setCompositeId(key);
            List<UserAccount> list = this.loadAccounts();
            if (list == null) {
                list = new ArrayList();
            }

            int index = -1;
            UserAccount existing = null;

            int i;
            for(i = 0; i < list.size(); ++i) {
                if (list.get(i).isSameAccount(account)) {
                    existing = list.get(i);
                    index = i;
                    break;
                }
            }

            // Second pass, run only when isSameAccount found nothing: an entry matches when the
            // incoming user name or real name equals the saved user name or real name, and empty
            // values never count. For example, incoming user name "bob" matches a saved entry
            // whose real name is "bob", and the first such entry in list order wins.
            if (index < 0) {
                String userName = account.getUserName();
                String realName = account.getRealName();
                i = 0;

                // The loop advances only on a miss; on a hit it falls through with index set, the
                // user-id pass below is skipped, and the break ends the loop.
                while(true) {
                    if (i < list.size()) {
                        UserAccount savedAccount = list.get(i);
                        String savedUserName = savedAccount.getUserName();
                        String savedRealName = savedAccount.getRealName();
                        boolean matches = false;
                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(savedUserName)) {
                            matches = TextUtils.equals(userName, savedUserName);
                        }

                        if (!matches && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(savedRealName)) {
                            matches = TextUtils.equals(userName, savedRealName);
                        }

                        if (!matches && !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(savedUserName)) {
                            matches = TextUtils.equals(realName, savedUserName);
                        }

                        if (!matches && !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(savedRealName)) {
                            matches = TextUtils.equals(realName, savedRealName);
                        }

                        if (!matches) {
                            ++i;
                            continue;
                        }

                        index = i;
                        existing = savedAccount;
                    }

                    // Third pass, reached when no name matched: the first entry with the same
                    // non-empty user id is taken.
                    if (index < 0 && !TextUtils.isEmpty(account.getUserId())) {
                        for(i = 0; i < list.size(); ++i) {
                            UserAccount savedAccount = list.get(i);
                            if (TextUtils.equals(savedAccount.getUserId(), account.getUserId()) && !TextUtils.isEmpty(savedAccount.getUserId())) {
                                index = i;
                                existing = savedAccount;
                                break;
                            }
                        }
                    }
                    break;
                }
            }

            if (index >= 0 && existing != null) {
                // The found entry takes every field from the incoming account, empty ones
                // included, so a later login with no real name clears the stored real name.
                existing.setUserName(account.getUserName());
                existing.setToken(account.getToken());
                existing.setUserId(account.getUserId());
                existing.setPassword(account.getPassword());
                existing.setLoginTime(account.getLoginTime());
                existing.setRealName(account.getRealName());
                int oldLoginType = existing.getLoginType();
                int newLoginType = account.getLoginType();
                // An existing login type in 2..7 is kept when the new one is 0 or 1. For example,
                // old 3 and new 1 stores 3, old 1 and new 3 stores 3, and old 0 and new 1 stores
                // 1.
                boolean isOldPhone = oldLoginType >= 2 && oldLoginType <= 7;
                boolean isNewPhone = newLoginType == 0 || newLoginType == 1;
                if (isOldPhone && isNewPhone) {
                    existing.setLoginType(oldLoginType);
                } else {
                    existing.setLoginType(newLoginType);
                }

                // The id is rebuilt because the user name or user id may have just changed.
                String newCompositeId = UserAccount.buildCompositeId(existing.getUserName(), existing.getUserId());
                existing.setCompositeId(newCompositeId);
                // Removing and re-inserting at 0 moves the entry to the front; persistAccounts
                // re-sorts by time before writing anyway.
                list.remove(index);
                list.add(0, existing);
            } else {
                // Channel type is set only for new entries; merged entries keep the one they had.
                account.setChannelType(UserAccount.resolveChannelType(account.getLoginType(), account.getUserName()));
                list.add(0, account);
            }

            // Sorting first makes the removed tail the oldest logins; with 101 entries, the single
            // one with the smallest time is dropped.
            if (list.size() > MAX_HISTORY_SIZE) {
                this.sortByTimeDesc(list);
                i = MAX_HISTORY_SIZE;

                while(list.size() > i) {
                    list.remove(list.size() - 1);
                }
            }

            this.persistAccounts(list);
            if (markSelected) {
                // The merged entry is selected when one was found, otherwise the new one, so the
                // stored selection matches that entry's rebuilt composite id.
                this.setLastSelectedAccount(index >= 0 && existing != null ? existing : account);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The list is always written sorted newest first with freshly built composite ids, and a null
     * list is written as an empty array.
     */
    private void persistAccounts(List<UserAccount> accounts) {
        if (accounts == null) {
            accounts = new ArrayList();
        }

        this.sortByTimeDesc(accounts);
        JSONArray array = new JSONArray();
        Iterator iterator = accounts.iterator();

        while(iterator.hasNext()) {
            UserAccount account = (UserAccount)iterator.next();
            account.setCompositeId(UserAccount.buildCompositeId(account.getUserName(), account.getUserId()));
            array.put(account.toJson());
        }

        String encrypted = CryptoUtil.encryptWithDefaultKey(array.toString());
        store.putString(KEY_LIST, encrypted);
    }

    public static class SingletonHolder {
        private static final LoginHistoryManager INSTANCE = new LoginHistoryManager();

        private SingletonHolder() {
        }

        public static LoginHistoryManager getInstance() {
            return INSTANCE;
        }
    }
}
