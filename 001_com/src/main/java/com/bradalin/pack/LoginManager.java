/*
 * Runs the SDK login flow for one Activity. It picks among an auto-login bar, a list of saved
 * accounts, and the full login page or one-key login. Saved-account token logins go out through
 * HttpClient, and each server login response becomes a stored LoginAccount. After a response
 * parses, control runs handleLoginResponse → handleAuthConfig (real-name and entry checks,
 * heartbeat rate) → checkBinding (phone binding) → showServerDialog (optional web notice) →
 * postLoginResult, which posts the user JSON on the Bus. The static switchingAccount flag decides
 * whether results and errors go out as SwitchData or LoginResult, and the posting paths clear it
 * afterwards.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Login type codes. They select the UI handling in handleLoginResponse and are saved with each
     * account. TYPE_AUTO_LOGIN is also the fallback when a saved account has no positive type of
     * its own.
     */
    public static final int TYPE_AUTO_LOGIN = 1;
    public static final int TYPE_ACCOUNT_LOGIN = 2;
    public static final int TYPE_ACCOUNT_REGISTER = 3;
    public static final int TYPE_PHONE_REGISTER = 4;
    public static final int TYPE_ONEKEY_LOGIN = 6;
    public static final int TYPE_PHONE_LOGIN = 5;
    public static final int TYPE_TAPTAP_LOGIN = 7;
    /**
     * Static, so all LoginManager instances share it. switchAccount sets it and startLogin clears
     * it. cancelLogin, postLoginResult and reportLoginFailure read it to pick SwitchData or
     * LoginResult, then reset it.
     */
    private static boolean switchingAccount = false;

    private Activity activity;
    private LoginPageDialog loginDialog;
    private HistoryLoginDialog accountListDialog;
    private NoticeDialog noticeDialog;
    private AutoLoginDialog autoLoginDialog;
    /**
     * Read and written only inside the synchronized methods below. Only loginWithAccount uses it,
     * to drop repeat taps while a token request is pending.
     */
    private boolean loginInProgress = false;
    /**
     * Holds the auth_conf "msg" text, or later failure text, for the deny dialog and the failure
     * report posted after it.
     */
    private String message = null;
    /**
     * Set only after a response parses in full. checkBinding reads its login type and
     * postLoginResult serializes it.
     */
    private LoginAccount currentUser;

    public LoginManager(Activity activity){
        this.activity = activity;
    }

    /**
     * The field is nulled even when the dialog was not showing, so the next showLoginDialog always
     * builds a fresh page.
     */
    private void dismissLoginDialog() {
        if(loginDialog != null && loginDialog.isShowing()){
            loginDialog.dismiss();
        }
        loginDialog = null;
    }

    /**
     * Atomic test-and-set under the instance lock. It returns false when a login is already
     * running, and the caller must then abort without calling endLogin.
     */
    private synchronized boolean tryBeginLogin(){
        if(loginInProgress){
            return false;
        }
        loginInProgress = true;
        return true;
    }

    public synchronized boolean isLoginInProgress(){
        return loginInProgress;
    }

    /**
     * Error 105 goes out on the channel that matches the current mode. The flag is then cleared so
     * a later plain login reports through LoginResult.
     */
    public void cancelLogin() {
        if(switchingAccount){
            Bus.getDefault().post(SwitchData.ofError(105, "用户取消切换帐号！"));
        }else{
            Bus.getDefault().post(LoginResult.ofError(105, "用户取消登录！"));
        }
        switchingAccount = false;
        dismissLoginDialog();
    }

    /**
     * 登录页交出控制（如转去一键登录）时关闭登录框，不回调登录结果
     */
    public void onLoaded() {
        dismissLoginDialog();
    }

    private synchronized void endLogin(){
        loginInProgress = false;
    }

    private void dismissAutoLoginDialog(){
        if(autoLoginDialog != null && autoLoginDialog.isShowing()){
            autoLoginDialog.dismiss();
        }
        autoLoginDialog = null;
    }

    /**
     * The flag is set before the list is shown, so whichever login follows reports as SwitchData.
     */
    public void switchAccount(Activity activity){
        this.activity = activity;
        switchingAccount = true;
        showAccountList(activity);
    }

    /**
     * Closes any open login page or list first. With no saved accounts it goes straight to
     * showLoginDialog with type 0, which may hand off to one-key login. "Other login" passes type
     * 1, which forces the login page.
     */
    public void showAccountList(Activity activity){
        if(loginDialog != null){
            loginDialog.dismiss();
            loginDialog = null;
        }
        if(accountListDialog != null) {
            accountListDialog.dismiss();
            accountListDialog = null;
        }
        List<UserAccount> list = LoginHistoryManager.getInstance().getAccounts();
        if(list == null || list.isEmpty()){
            showLoginDialog(0, true);
        }else{
            accountListDialog = new HistoryLoginDialog(activity, new HistoryLoginDialog.HistoryCallback() {
                @Override
                public void onAccountSelected(UserAccount account) {
                    loginWithAccount(account);
                }

                @Override
                public void onOtherLogin() {
                    showLoginDialog(1, true);
                }
            });
            accountListDialog.show();
        }
    }

    /**
     * Decision order: logged out → login page; otherwise a current user → auto-login bar;
     * otherwise the saved-account list, which itself falls back to the login page when empty.
     */
    public void startLogin(Activity activity){
        this.activity = activity;
        switchingAccount = false;
        if(SdkConfig.isLoggedOut()) {
            showLoginDialog(0, true);
        }else{
            LoginAccount account = UserAccountHelper.getCurrentUser();
            if(account != null){
                showAutoLoginDialog(account);
            }else{
                showAccountList(activity);
            }
        }
    }

    /**
     * Replays a saved token. The request carries the encrypted vname/uname pair plus the stored
     * token, and one pending request blocks any further ones.
     */
    private void loginWithAccount(UserAccount account){
        if(!this.tryBeginLogin()){
            return;
        }
        TokenLoginRequest request = new TokenLoginRequest(encryptVnameCredentials(account.getUserName(), account.getRealName()), account.getToken());
        // The stored type is kept for history: type 5 stays 5, while type 0 or less becomes 1.
        // Whatever the stored type, the response below is parsed as TYPE_AUTO_LOGIN.
        final int loginType = account.getLoginType() > 0 ? account.getLoginType() : TYPE_AUTO_LOGIN;
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override public void onSuccess(ApiResponse result) {
                try {
                    // Parsing as auto login means a bad response drops back to the login page
                    // instead of posting an error. The account's own type is still what gets
                    // saved.
                    LoginManager.this.handleLoginResponse(TYPE_AUTO_LOGIN, result.data, account.getPassword(), loginType);
                } finally {
                    // The finally releases the guard even if parsing throws. endLogin only writes
                    // false, so the extra call from onFinished does no harm.
                    endLogin();
                }
            }

            @Override public void onFinished() {
                endLogin();
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
                endLogin();
            }

            @Override public void onError(Throwable e, boolean isOnCallback) {
                try {
                    // A failed token request shows the expired-token dialog, and confirming it
                    // reopens the saved-account list so the user can choose again.
                    ToastUtil.showDialog(activity, activity.getString(ResourceUtil.getStringId("hl_login_token_expired", activity)), activity.getString(ResourceUtil.getStringId("wd_confirm", activity)), new ConfirmCallbacks.ConfirmOnlyListener() {
                        @Override
                        public void onConfirm() {
                            showAccountList(activity);
                        }
                    });
                } finally {
                    endLogin();
                }
            }
        });
    }

    private void showAutoLoginDialog(final LoginAccount account){
        // The bar needs user id, name and password all non-empty. Otherwise the user gets the full
        // login page.
        if(TextUtils.isEmpty(account.getUserId()) || TextUtils.isEmpty(account.getUserName()) || TextUtils.isEmpty(account.getUserPwd())){
            showLoginDialog(0, true);
        }else {
            dismissAutoLoginDialog();
            autoLoginDialog = new AutoLoginDialog(activity, this, account, new AutoLoginDialog.OnSwitchAccountListener() {
                @Override
                public void onSwitchAccount() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("hoolai_id", account.getUserId());
                    // Reports the switch with the user id before the list opens, so the event
                    // fires even if the user then backs out.
                    Bus.getDefault().post(NamedParams.of("auto_login_switch", params));
                    showAccountList(activity);
                }
            });
            autoLoginDialog.setEnterAnimation(new AutoLoginBarEnterAnimation())
                    .setExitAnimation(new AutoLoginBarExitAnimation())
                    .setAutoDismiss(true)
                    .show();
        }
    }

    /**
     * Dismisses each showing dialog and drops the Activity reference. After this, startLogin or
     * switchAccount must supply an Activity before any dialog can be shown again.
     */
    public void release() {
        if(loginDialog != null && loginDialog.isShowing()){
            loginDialog.dismiss();
        }
        loginDialog = null;
        this.activity = null;

        if(autoLoginDialog != null && autoLoginDialog.isShowing()){
            autoLoginDialog.dismiss();
        }
        autoLoginDialog = null;
        if(accountListDialog != null && accountListDialog.isShowing()){
            accountListDialog.dismiss();
        }
        if(noticeDialog != null && noticeDialog.isShowing()){
            noticeDialog.dismiss();
        }
    }

    /**
     * With one-key login prefetched, any type except 1 hands control to OneKeyLoginHelper instead
     * of opening the page. For example, type 0 goes to one-key while type 1 shows the page.
     * startsWithPhone only picks the page's first tab.
     */
    public void showLoginDialog(int type, boolean startsWithPhone){
        if(accountListDialog != null){
            accountListDialog.dismiss();
            accountListDialog = null;
        }
        if(loginDialog != null){
            loginDialog.dismiss();
            loginDialog = null;
        }
        if(SdkConfig.isOneKeyPrefetched() && type != 1){
            OneKeyLoginHelper.getInstance().login(activity, this);
        }else {
            loginDialog = null;
            loginDialog = new LoginPageDialog(activity, this, startsWithPhone);
            loginDialog.setEnterAnimation(new FadeSlideUpAnimation())
                    .setExitAnimation(new FadeSinkOutAnimation())
                    .setAutoDismiss(true)
                    .show();
        }
    }
    /**
     * For direct logins the UI type and the saved type are the same value.
     */
    public void handleLoginResult(int loginType, String dataString, String password) {
        handleLoginResponse(loginType, dataString, password, loginType);
    }

    /**
     * loginType drives UI cleanup, storage rules and the event name. processingLoginType is what
     * gets saved on the account and in history. Empty data or "[]" is handled like a parse
     * failure: auto login falls back to the login page, and any other type reports error 101.
     */
    public void handleLoginResponse(int loginType, String dataString, String password, int processingLoginType){
        try{
            if(TextUtils.isEmpty(dataString) || dataString.equals("[]")){
                if(loginType == TYPE_AUTO_LOGIN){
                    dismissAutoLoginDialog();
                    showLoginDialog(0, true);
                }else {
                    reportLoginFailure(101, "result data is null.");
                    dismissLoginDialog();
                }
                return;
            }

            String uinfoJson;
            String authToken;
            String uid;
            String uname;
            String userName;
            boolean registered = false;
            // Session data is cleared before parsing, so a failure below leaves the session empty
            // instead of holding the previous user's values.
            SdkConfig.clearSessionData();
            JSONObject dataObject = new JSONObject(dataString);
            uinfoJson = dataObject.getString("uinfo");
            // The uinfo field arrives as an encrypted URL-safe string and must be decrypted before
            // it can be parsed as JSON.
            uinfoJson = UrlSafeCrypto.decryptUrlSafe(uinfoJson);
            JSONObject uinfo = new JSONObject(uinfoJson);
            uid = uinfo.getString("uid");
            // The display name prefers a non-empty vname and falls back to uname. uname is also
            // kept separately as the real name.
            if(uinfo.has("vname") && !TextUtils.isEmpty(uinfo.getString("vname"))) {
                userName = uinfo.getString("vname");
            }else{
                userName = uinfo.getString("uname");
            }
            // Only the exact string "1" turns the switch on. A missing field gives an empty
            // string, which turns it off.
            SdkConfig.setSwitchStatus("1".equals(dataObject.optString("float")));
            // Register and one-key types take is_reg from the response. Phone login counts as a
            // new registration only when type is 2. Every other type stays false.
            if(loginType == TYPE_PHONE_REGISTER || loginType == TYPE_ACCOUNT_REGISTER || loginType == TYPE_ONEKEY_LOGIN){
                if(dataObject.has("is_reg")) {
                    registered = dataObject.getBoolean("is_reg");
                }
            }else if(loginType == TYPE_PHONE_LOGIN){
                if(dataObject.has("type")) {
                    int type = dataObject.getInt("type");
                    if(type == 2) {
                        registered = true;
                    }
                }
            }
            authToken = dataObject.getString("access_token");
            uname = uinfo.getString("uname");

            try {
                // "[]" means no binding. Parse errors here are caught locally so a malformed
                // bind_info cannot fail the whole login, and the mobile is set only when present.
                if(uinfo.has("bind_info") && !uinfo.getString("bind_info").equals("[]")) {
                    JSONObject bindInfo = uinfo.getJSONObject("bind_info");
                    SdkConfig.setMobile(bindInfo.getString("mobile"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LoginAccount account = new LoginAccount();
            account.setUserId(uid);
            account.setUserName(userName);
            account.setUserToken(authToken);
            account.setNew(registered);
            account.setUserRealName(uname);
            account.setLoginType(processingLoginType);

            String event = "account_login";
            // Each case keeps a non-empty password and closes the dialog that started that login.
            // Phone login closes both dialogs because it can start from either. A type not listed
            // keeps the default event name "account_login".
            switch (loginType) {
                case TYPE_ACCOUNT_LOGIN:
                    if(!TextUtils.isEmpty(password)) {
                        account.setUserPwd(password);
                    }
                    dismissLoginDialog();
                    event= "account_login";
                    break;
                case TYPE_PHONE_LOGIN:
                    if(!TextUtils.isEmpty(password)) {
                        account.setUserPwd(password);
                    }
                    dismissAutoLoginDialog();
                    dismissLoginDialog();
                    event= "phone_login";
                    break;
                case TYPE_AUTO_LOGIN:
                    if(!TextUtils.isEmpty(password)) {
                        account.setUserPwd(password);
                    }
                    dismissAutoLoginDialog();
                    event = "auto_login";
                    break;
                case TYPE_ACCOUNT_REGISTER:
                    if(!TextUtils.isEmpty(password)) {
                        account.setUserPwd(password);
                    }
                    dismissLoginDialog();
                    event= "account_register";
                    break;
                case TYPE_PHONE_REGISTER:
                    if(!TextUtils.isEmpty(password)) {
                        account.setUserPwd(password);
                    }
                    dismissLoginDialog();
                    event= "phone_register";
                    break;
                case TYPE_ONEKEY_LOGIN:
                    if(!TextUtils.isEmpty(password)) {
                        account.setUserPwd(password);
                    }
                    dismissLoginDialog();
                    event= "onekey_login";
                    break;
                case TYPE_TAPTAP_LOGIN:
                    if(!TextUtils.isEmpty(password)) {
                        account.setUserPwd(password);
                    }
                    dismissLoginDialog();
                    event= "taptap_login";
                    break;
            }

            // Only account login and the two register types go through addUser. Phone login is
            // recorded with setLoginUser instead.
            if(loginType != TYPE_PHONE_LOGIN && loginType != TYPE_ONEKEY_LOGIN
                    && loginType != TYPE_AUTO_LOGIN
                    && loginType != TYPE_TAPTAP_LOGIN) {
                UserAccountHelper.addUser(account);
            }

            if(loginType == TYPE_PHONE_LOGIN){
                UserAccountHelper.setLoginUser(account);
            }

            UserAccountHelper.setCurrentUser(account);
            // History is keyed by the bound mobile when there is one, except for
            // TYPE_TAPTAP_LOGIN. For example, type 2 with a stored mobile uses the mobile, while
            // type 7 always uses userName.
            String key = processingLoginType != TYPE_TAPTAP_LOGIN && !TextUtils.isEmpty(SdkConfig.getMobile())?SdkConfig.getMobile():userName;
            LoginHistoryManager.getInstance().saveAccountFields(key, uname, authToken, processingLoginType, uid, password);
            SdkConfig.setUserId(account.getUserId());
            SdkConfig.setUname(uname);
            SdkConfig.setAccessToken(account.getUserToken());
            currentUser = account;

            Map<String, Object> params = new HashMap<>();
            params.put("login_type", event);
            params.put("hoolai_id", account.getUserId());
            // login_success is posted before the auth checks, so it fires even when
            // handleAuthConfig later refuses entry.
            Bus.getDefault().post(NamedParams.of("login_success", params));

            // The login result is posted only at the end of this chain, through postLoginResult.
            handleAuthConfig(dataObject, loginType, processingLoginType);
        }catch (Exception e){
            e.printStackTrace();
            // A parse failure in auto login silently reopens the login page. Other types report
            // 104 with the exception text.
            if(loginType == TYPE_AUTO_LOGIN){
                dismissAutoLoginDialog();
                showLoginDialog(0, true);
            }else {
                reportLoginFailure(104, "server data parse exception, exception : " + e.toString());
                dismissLoginDialog();
            }
        }
    }

    /**
     * Restarts the login controller, then posts the serialized currentUser on the channel chosen
     * by switchingAccount, and clears both the switch flag and the logged-out state.
     */
    private void postLoginResult() {
        StateManager.getInstance().restartLoginController();
        final String result = UserAccountHelper.toJsonString(currentUser);
        if (switchingAccount) {
            Bus.getDefault().post(SwitchData.ofUserInfo(result));
        } else {
            Bus.getDefault().post(LoginResult.ofUserInfo(result));
        }
        switchingAccount = false;
        SdkConfig.setLoggedOut(false);
        if (SdkConfig.isAnnouncementOn()) {
            // The Activity is captured now because the Runnable runs later on the main looper. It
            // is checked for null and finishing before the announcement is shown.
            final Activity c = activity;
            final String noticeUrl = SdkConfig.getAnnouncementUrl();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (c != null && !c.isFinishing()) {
                        ToastUtil.showNotice(c, noticeUrl, new NoticeDialog.FinishListener() {
                            @Override
                            public void onFinish() {
                                LogUtil.log("用户已关闭登录成功的公告弹窗!");
                            }
                        });
                    }
                }
            });
        }
    }

    private void checkBinding(final JSONObject object, final int loginType, final int processingLoginType){
        LoginAccount account = currentUser;
        // The TYPE_TAPTAP_LOGIN check looks at either the type being processed or the stored type
        // of currentUser. Such logins skip phone binding entirely.
        boolean isTaptap = processingLoginType == TYPE_TAPTAP_LOGIN || account != null && account.getLoginType() == TYPE_TAPTAP_LOGIN;
        if(!isTaptap){
            // An already bound mobile goes straight on. Otherwise the bind dialog must succeed
            // before the flow continues, and a failed bind reports 104.
            if(!TextUtils.isEmpty(SdkConfig.getMobile())){
                showServerDialog(object, loginType);
            }else{
                try {
                    BindPhoneDialog.show(activity, false, new BindPhoneDialog.BindPhoneCallback() {
                        @Override
                        public void onResult(boolean finished, String msg) {
                            if(finished){
                                showServerDialog(object, loginType);
                            }else{
                                message = "绑定失败,请重新登录!";
                                reportLoginFailure(104, message);
                            }
                        }

                        // Cancelling the bind dialog posts nothing, so the flow ends here with no
                        // result.
                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            showServerDialog(object, loginType);
        }
    }

    /**
     * When the response has a "dialog" with a non-empty target_url, a NoticeDialog is shown with
     * common request params appended to the URL. The return keeps postLoginResult from also
     * running here.
     */
    private void showServerDialog(JSONObject object, int loginType){
        try {
            if(object.has("dialog")) {
                JSONObject dialog = object.getJSONObject("dialog");
                String url = dialog.getString("target_url");
                url = RequestUtils.appendCommonParams(url, true);
                final boolean touchClose = "1".equals(dialog.getString("touch_back_close"));
                final boolean isPostLogin = "1".equals(dialog.getString("show_type"));
                final String finalUrl = url;
                if (!TextUtils.isEmpty(finalUrl)) {
                    if (noticeDialog != null && noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                    }
                    noticeDialog = null;
                    noticeDialog = new NoticeDialog(activity, finalUrl, touchClose, new NoticeDialog.FinishListener() {
                        @Override
                        public void onFinish() {
                            // show_type "1" lets the login finish once the notice closes. Any
                            // other value ends the process.
                            if (isPostLogin) {
                                postLoginResult();
                            } else {
                                System.exit(0);
                            }
                        }
                    });
                    noticeDialog.show();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing dialog, an empty URL or any parse error skips the notice and finishes the
        // login at once.
        postLoginResult();
    }

    /**
     * Auto-login failures reopen the saved-account list. Other failures only show a toast, using
     * the server message when the exception is an ApiException, and they post no result.
     */
    public void handleLoginError(int loginType, Throwable e){
        if(loginType == TYPE_AUTO_LOGIN){
            dismissAutoLoginDialog();
            showAccountList(activity);
        }else if(e instanceof ApiException) {
            ApiException ex = (ApiException) e;
            if(TextUtils.isEmpty(ex.getMsg())){
                ToastUtil.show(activity, "登录失败，请重试哟。");
            }else{
                ToastUtil.show(activity, ex.getMsg());
            }
        }else{
            ToastUtil.show(activity, "网络发生异常，请重试！");
        }
    }

    /**
     * Posts the error on the channel that matches the mode, then shows a toast, clears the switch
     * flag, closes the login page and posts login_failed with the error text under "classfield".
     */
    private void reportLoginFailure(int code, String error) {
        if(switchingAccount){
            Bus.getDefault().post(SwitchData.ofError(code, error));
        }else{
            Bus.getDefault().post(LoginResult.ofError(code, error));
        }
        ToastUtil.show(activity, "登录异常，请重试！");
        switchingAccount = false;
        dismissLoginDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("classfield", error);
        Bus.getDefault().post(NamedParams.of("login_failed", params));
    }

    /**
     * A missing isAuth or isEnterGame throws JSONException, which goes to checkBinding as if there
     * were no restriction. A real-name requirement disables the auto-login flag and shows
     * RealNameDialog.
     */
    private void handleAuthConfig(JSONObject configObj, int loginType, int processingLoginType){
        try {
            JSONObject authConf = configObj.getJSONObject("auth_conf");
            boolean realNameRequired = authConf.getBoolean("isAuth");
            boolean enterGame = authConf.getBoolean("isEnterGame");
            try {
                String st = authConf.optString("step");
                if(!TextUtils.isEmpty(st)) {
                    // step is given in minutes
                    int step = Integer.parseInt(st);
                    // For example, a step of "5" becomes 300 seconds.
                    step *= 60;
                    LoginController.getInstance().setHeartBeatRateSec(step);
                }
                // This read shares a try with the step parse, so a non-numeric step skips it and
                // message keeps its earlier value.
                this.message = authConf.getString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(realNameRequired) {
                SdkConfig.setAutoLoginFlag(false);
                RealNameDialog.show(this.activity, false, new RealNameDialog.RealNameCallback() {
                    @Override
                    public void onResult(boolean finished, String msg) {
                        if(finished) {
                            checkBinding(configObj, loginType, processingLoginType);
                        } else {
                            message = msg;
                            if(TextUtils.isEmpty(message)) {
                                message = "您当前账号禁止进入游戏，请登录其他账号哟。";
                            }

                            ToastUtil.showDialog(activity, message, new ConfirmCallbacks.ConfirmOnlyListener() {
                                public void onConfirm() {
                                    reportLoginFailure(104, message);
                                }
                            });
                        }

                    }

                    // Closing the real-name dialog still allows entry when isEnterGame is true.
                    // Otherwise it reports 104.
                    public void onCancel() {
                        if(enterGame) {
                            checkBinding(configObj, loginType, processingLoginType);
                        } else {
                            reportLoginFailure(104, "您当前账号禁止进入游戏！");
                        }

                    }
                });
            } else if(enterGame) {
                checkBinding(configObj, loginType, processingLoginType);
            } else {
                if(TextUtils.isEmpty(this.message)) {
                    this.message = "您当前账号禁止进入游戏，请登录其他账号哟。";
                }

                ToastUtil.showDialog(this.activity, this.message, new ConfirmCallbacks.ConfirmOnlyListener() {
                    public void onConfirm() {
                        reportLoginFailure(104, message);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            checkBinding(configObj, loginType, processingLoginType);
        }

    }

    /**
     * The helpers below share one pattern: they put the named fields into a JSON object and return
     * its URL-safe encrypted text, or "" if building the JSON fails.
     */
    public static String encryptMobilePassword(String mobile, String password){
        String result = "";
        try {
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            data.put("password", password);
            result = UrlSafeCrypto.encryptUrlSafe(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern, with only the mobile field.
     */
    public static String encryptMobile(String mobile){
        String result = "";
        try {
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            result = UrlSafeCrypto.encryptUrlSafe(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern, with the kid and mac_key fields.
     */
    public static String encryptKidCredentials(String kid, String macKey){
        String result = "";
        try {
            JSONObject data = new JSONObject();
            data.put("kid", kid);
            data.put("mac_key", macKey);
            result = UrlSafeCrypto.encryptUrlSafe(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern, with the uname and password fields.
     */
    public static String encryptAccountCredentials(String uname, String password){
        String result = "";
        try {
            JSONObject data = new JSONObject();
            data.put("uname", uname);
            data.put("password", password);
            result = UrlSafeCrypto.encryptUrlSafe(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the identity payload for token login in loginWithAccount. The vname slot gets the
     * account's user name and the uname slot its real name.
     */
    public static String encryptVnameCredentials(String vname, String uname){
        String result = "";
        try {
            JSONObject data = new JSONObject();
            data.put("vname", vname);
            data.put("uname", uname);
            result = UrlSafeCrypto.encryptUrlSafe(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
