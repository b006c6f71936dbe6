/*
 * Non-cancelable login dialog offering account and password login, registration, and phone number
 * plus SMS code login. All three login paths share loginCallback. On success it closes the dialog
 * and passes the response to LoginPresenter.loginSuccess; on failure it only shows a toast, so the
 * user can retry. The back button is the only way out without logging in, and it reports a failed
 * login. Every field is read through text, and emptiness checks run before any request is sent.
 */
package com.norrazo.plugin.core.lib.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.data.JYLoginResult;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 插件登录框：账号密码登录、注册，手机号验证码登录。关闭即取消登录。
 */
public class JYLoginDialog extends BaseDialog {
    private EditText etAccount;
    private EditText etPassword;
    private EditText etPhone;
    private EditText etCode;

    public JYLoginDialog(Context context) {
        super(context);
        // Cancel is disabled so back and outside taps cannot close the dialog without going
        // through LoginPresenter; a silent close would send the game no login result.
        setCancelable(false);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_login;
    }

    @Override
    public void initView(View view) {
        etAccount = view.findViewById(R.id.et_sdk007_account);
        etPassword = view.findViewById(R.id.et_sdk007_password);
        etPhone = view.findViewById(R.id.et_sdk007_phone);
        etCode = view.findViewById(R.id.et_sdk007_code);
        view.findViewById(R.id.sdk007_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
                LoginPresenter.instance().loginFail("取消登录");
            }
        });
        view.findViewById(R.id.btn_sdk007_login).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // checkAccount shows its own toast, so a false result just skips the request.
                if (checkAccount()) {
                    NetApi.login(text(etAccount), text(etPassword), loginCallback());
                }
            }
        });
        view.findViewById(R.id.btn_sdk007_register).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!checkAccount()) {
                    return;
                }
                // Length is counted after trimming, so "abcde" is rejected and "abcdef" is
                // accepted; this check applies only to registration, not to login.
                if (text(etPassword).length() < 6) {
                    ToastUtil.makeText(mContext, "账号密码应该长度应该大于6位");
                    return;
                }
                NetApi.register(text(etAccount), text(etPassword), loginCallback());
            }
        });
        view.findViewById(R.id.btn_sdk007_send_code).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Only the phone field is needed to request a code; the code field is checked
                // later, by phone login.
                if (TextUtils.isEmpty(text(etPhone))) {
                    ToastUtil.makeText(mContext, "请输入手机号");
                    return;
                }
                NetApi.sendSms(text(etPhone), new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.makeText(mContext, e.getMessage());
                    }

                    @Override
                    public void onResponse(String data) {
                        ToastUtil.makeText(mContext, "验证码已发送");
                    }
                });
            }
        });
        view.findViewById(R.id.btn_sdk007_phone_login).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (TextUtils.isEmpty(text(etPhone)) || TextUtils.isEmpty(text(etCode))) {
                    ToastUtil.makeText(mContext, "请输入手机号和验证码");
                    return;
                }
                NetApi.phoneLogin(text(etPhone), text(etCode), loginCallback());
            }
        });
    }

    /**
     * Shared by login and register. Both fields must be non-empty after trimming, so a password
     * made only of spaces is rejected.
     */
    private boolean checkAccount() {
        if (TextUtils.isEmpty(text(etAccount)) || TextUtils.isEmpty(text(etPassword))) {
            ToastUtil.makeText(mContext, "账号和密码不能为空");
            return false;
        }
        return true;
    }

    private static String text(EditText editText) {
        // Trim is applied to every input, including passwords, so leading and trailing spaces
        // never reach the server.
        return editText.getText().toString().trim();
    }

    /**
     * 三种登录方式共用：成功关闭登录框并回调游戏，失败只提示，登录框保持打开
     */
    private JsonCallback<JYLoginResult> loginCallback() {
        return new JsonCallback<JYLoginResult>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.makeText(mContext, e.getMessage());
            }

            @Override
            public void onResponse(JYLoginResult result) {
                // Because dismiss comes before loginSuccess, the game's onFinish callback runs
                // with the login dialog already closed.
                dismiss();
                LoginPresenter.instance().loginSuccess(result);
            }
        };
    }
}
