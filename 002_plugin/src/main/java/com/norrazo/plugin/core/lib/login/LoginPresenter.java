/*
 * Drives login and logout state for the plugin. doLogin marks a login in progress and opens
 * JYLoginDialog, which calls back into loginSuccess or loginFail; these report to the game through
 * SDK007007Impl's login callback. Logout, token expiry and sub-account switching all go through
 * clearLogin before the game's logout listener is told. clearLogin empties JYLoginManager and
 * JYWanUserInfo, resets isLogin and hides the floating button. All this state lives in static
 * fields and singletons, so every caller shares it.
 */
package com.norrazo.plugin.core.lib.login;

import android.app.Activity;

import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.api.SDK007007Impl;
import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;
import com.norrazo.plugin.core.data.JYLoginResult;
import com.norrazo.plugin.core.lib.bean.UserInfo;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.floatView.FloatViewManager;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.event.bean.PopChangeChild;

/**
 * 登录、注销：登录结果经 SDK007007Impl.getLoginCallback() 返回，注销结果经 getOnLogoutListener() 返回
 */
public class LoginPresenter {

    private static LoginPresenter loginPresenter;

    public static LoginPresenter instance() {
        if (loginPresenter == null) {
            loginPresenter = new LoginPresenter();
        }
        return loginPresenter;
    }

    /**
     * 显示登录框（账号密码、手机验证码、注册）
     */
    public void doLogin(Activity activity) {
        GameSDKConstant.isLogining = true;
        new JYLoginDialog(activity).show();
    }

    /**
     * 登录接口返回后保存 token 和用户，回调游戏
     */
    void loginSuccess(JYLoginResult result) {
        JYLoginManager.setLoginResult(result);
        UserInfo userInfo = new UserInfo();
        userInfo.setUser_id(result.getUser_id());
        userInfo.setSmall_id(result.getSmall_id());
        userInfo.setNickname(result.getNickname());
        JYWanUserInfo.setUserInfo(userInfo);
        GameSDKConstant.isLogin = true;
        // A null or empty phone counts as unbound; any other string, even spaces, counts as bound.
        GameSDKConstant.isPhoneBind = result.getPhone() != null && !result.getPhone().isEmpty();
        UserResult userResult = new UserResult();
        // Result code 1 means success and -1 means failure, and the game tells the outcomes apart
        // by this code.
        userResult.setResultCode(1);
        userResult.setResultMsg("登录成功");
        userResult.setUserId(result.getUser_id());
        userResult.setToken(result.getToken());
        // The game receives the small token under auth, the same value that
        // JYLoginManager.getSmallToken returns.
        userResult.setAuth(result.getSmall_token());
        userResult.setTimeStamp(result.getTime_stamp());
        userResult.setAgeStatus(result.getAge_status());
        userResult.setBirthday(result.getBirthday());
        userResult.setExtra_param(result.getExtra_param());
        userResult.setLoginUrl(result.getLogin_url());
        SDK007007Impl.getInstance().getLoginCallback().onFinish(userResult);
    }

    void loginFail(String msg) {
        UserResult userResult = new UserResult();
        userResult.setResultCode(-1);
        userResult.setResultMsg(msg);
        SDK007007Impl.getInstance().getLoginCallback().onFinish(userResult);
    }

    public void doLogout(Activity activity) {
        NetApi.logout(new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                SDK007007Impl.getInstance().getOnLogoutListener().onLogoutResult(new LogoutResult(-1, e.getMessage()));
            }

            @Override
            public void onResponse(String data) {
                // Local state is cleared only after the server confirms the logout; on error the
                // user stays logged in and the listener gets code -1.
                clearLogin();
                SDK007007Impl.getInstance().getOnLogoutListener().onLogoutResult(new LogoutResult(1, "注销成功"));
            }
        });
    }

    private static void clearLogin() {
        JYLoginManager.setLoginResult(null);
        JYWanUserInfo.setUserInfo(null);
        GameSDKConstant.isLogin = false;
        // The floating button singleton may never have been created, so it is hidden only if it
        // exists.
        if (FloatViewManager.instance != null) {
            FloatViewManager.instance.hide();
        }
    }

    /**
     * token 失效：清掉登录状态并通知游戏已注销，由游戏重新登录
     */
    public static void TokenInvalid2Login() {
        clearLogin();
        // Reported with code 1, the same code as a normal logout, so the game handles expiry like
        // any other logout.
        SDK007007Impl.getInstance().getOnLogoutListener().onLogoutResult(new LogoutResult(1, "token过期"));
    }

    /**
     * 悬浮球页面切换小号：注销当前账号后重新打开登录框
     */
    public static void popChangeChild(PopChangeChild event) {
        clearLogin();
        SDK007007Impl.getInstance().getOnLogoutListener().onLogoutResult(new LogoutResult(1, "切换小号"));
        // Without a current activity, the state is still cleared and reported, but no login dialog
        // opens.
        if (SDK007.getInstance().getActivity() != null) {
            instance().doLogin(SDK007.getInstance().getActivity());
        }
    }
}
