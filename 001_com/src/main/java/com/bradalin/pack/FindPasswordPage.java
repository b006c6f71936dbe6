/*
 * Builds the find-password form in code and wires up its buttons. The form has phone, code and
 * new-password fields, a send-code button and a reset button. Sending a code posts bus events and
 * a SendCodeRequest; only when the server accepts it is the button disabled and a 60-second
 * countdown shown on it. Reset checks all three fields, shows loading during the
 * ResetPasswordRequest and returns to the login page on success. initContent needs
 * createContentView to have run first, because it uses the views that method assigns.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.view.EditText.ClearEditText;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录窗口中的找回密码页：手机号收短信验证码后设置新密码，成功后回到登录页
 */
public class FindPasswordPage extends LoginBasePage<FindPasswordPage> {
    private ClearEditText phoneEt;
    private ClearEditText codeEt;
    private ClearEditText pwdEt;
    private Button codeButton;
    private Button resetButton;
    private TextView backText;
    /**
     * Created in initContent and started only after a successful send. release() cancels it so
     * that ticks stop touching a dismissed page.
     */
    private CountDownTimer countDownTimer;

    public FindPasswordPage(LoginPageDialog container, Activity activity) {
        super(container, activity);
    }

    @Override
    public View createContentView() {
        // 16 dp is converted once and reused: as the layout padding, and halved as the top padding
        // of the back link. At density 2.0 that gives 32 px and 16 px.
        int padding = DensityUtil.dp2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText("找回密码");
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);

        phoneEt = new ClearEditText(context);
        phoneEt.setHint("请输入手机号");
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneEt);

        LinearLayout codeRow = new LinearLayout(context);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeEt = new ClearEditText(context);
        codeEt.setHint("请输入验证码");
        codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A width of 0 with weight 1 lets the code field take all the row width the button leaves
        // free.
        codeRow.addView(codeEt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        codeButton = new Button(context);
        codeButton.setText("获取验证码");
        codeRow.addView(codeButton);
        layout.addView(codeRow);

        pwdEt = new ClearEditText(context);
        pwdEt.setHint("请设置6-16位新密码");
        // Combining the TEXT class with the PASSWORD variation masks the typed characters.
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(pwdEt);

        resetButton = new Button(context);
        resetButton.setText("重置密码");
        layout.addView(resetButton);

        backText = new TextView(context);
        backText.setText("返回登录");
        backText.setGravity(Gravity.CENTER);
        backText.setPadding(0, padding / 2, 0, 0);
        layout.addView(backText);
        return layout;
    }

    @Override
    public void initContent() {
        // Runs 60 000 ms in total with one tick per second. onTick shows whole seconds left by
        // integer division, so 59 500 ms left shows as 59秒.
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeButton.setText(millisUntilFinished / 1000 + "秒");
            }

            // Restores the button only when the full minute has run out; sendCode's success path
            // made it unclickable.
            @Override
            public void onFinish() {
                codeButton.setClickable(true);
                codeButton.setText("获取验证码");
            }
        };
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard decides for each view whether this click counts as a repeat. A
                // rejected click only shows a toast.
                if (!ClickGuard.isAllowed(v)) {
                    showToast("请勿重复点击!");
                    return;
                }
                // When checkedPhone returns null it has already shown its toast, so nothing more
                // is needed here.
                String phone = checkedPhone();
                if (phone != null) {
                    sendCode(phone);
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isAllowed(v)) {
                    showToast("请勿重复点击!");
                    return;
                }
                String phone = checkedPhone();
                if (phone == null) {
                    return;
                }
                // The checks run in field order (phone, code, password) and stop at the first
                // failure, so at most one toast shows.
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入您的验证码！");
                    return;
                }
                String password = pwdEt.getText().toString().trim();
                // Length is counted in chars after trimming: 6 to 16 chars pass, while 5 or 17 are
                // rejected.
                if (password.length() < 6 || password.length() > 16) {
                    showToast("密码长度需为6到16位！");
                    return;
                }
                resetPassword(phone, code, password);
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.switchToLoginView();
            }
        });
    }

    /**
     * 手机号为空或格式不对时提示并返回 null
     */
    private String checkedPhone() {
        String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码！");
            return null;
        }
        // Accepts any 11-character string that starts with 1, such as 1 followed by ten digits. A
        // 12-character string or one starting with 2 fails.
        if (phone.length() != 11 || !phone.startsWith("1")) {
            showToast("您输入的手机号格式有误，请重新输入！");
            return null;
        }
        return phone;
    }

    private void sendCode(String phone) {
        // The same params map goes out with the start event and the success event. The failure
        // event gets a copy, so the error text never lands in the shared map.
        final Map<String, Object> params = new HashMap<>();
        params.put("send_type", "findpwd");
        Bus.getDefault().post(NamedParams.of("action_sendphonecode", params));
        HttpClient.getInstance().send(new SendCodeRequest("findpwd", phone, 0), new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_success", params));
                // The server's own message is shown as the confirmation text.
                showToast(response.msg);
                // 服务端接受后才开始倒计时，发送失败可以马上重试
                codeButton.setClickable(false);
                countDownTimer.start();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An ApiException carries a server message that is shown as is. Any other error
                // gets a fixed network-failure text.
                if (ex instanceof ApiException) {
                    showToast(((ApiException) ex).getMsg());
                } else {
                    showToast("网络异常，发送失败，请重试！");
                }
                Map<String, Object> map = new HashMap<>(params);
                // ex.getMessage() may be null, which HashMap accepts as a value.
                map.put("classfield", ex.getMessage());
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_failed", map));
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void resetPassword(String phone, String code, String password) {
        // Loading stays up for the whole request. Both onSuccess and onError hide it, so any new
        // exit path must hide it as well.
        showLoading();
        HttpClient.getInstance().send(new ResetPasswordRequest(phone, code, password), new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                hideLoading();
                // The success event carries an empty params map.
                Bus.getDefault().post(NamedParams.of("password_reset_success", new HashMap<String, Object>()));
                showToast("密码重置成功，请牢记密码哟!");
                container.switchToLoginView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                if (ex instanceof ApiException) {
                    showToast(((ApiException) ex).getMsg());
                } else {
                    showToast("网络异常，请重试！");
                }
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public FindPasswordPage release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        return super.release();
    }
}
