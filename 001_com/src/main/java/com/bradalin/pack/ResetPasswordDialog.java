/*
 * A dialog for resetting the account password with an SMS code sent to the mobile number stored in
 * SdkConfig. createView inflates the layout, looks up each view by resource name and posts a show
 * event. setupViews sizes the window for the current orientation, loads and masks the phone
 * number, and binds the click handlers, which null-check every view. The code button validates the
 * phone and calls sendSmsCode; on success this starts a 60-second countdown that relabels the
 * button through a main-thread handler. The reset button validates the code and both password
 * fields and calls resetPassword, and named events are posted to the default Bus at each stage.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.view.EditText.ClearEditText;
import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.pack.HttpCallbacks.CancelInfo;
import com.bradalin.pack.HttpCallbacks.RequestCallback;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordDialog extends BaseDialog<ResetPasswordDialog> {

    private final Activity activity;
    private RelativeLayout headerRl;
    private RelativeLayout backRl;
    private RelativeLayout closeRl;
    private TextView titleTv;

    private TextView phoneValueTv;
    private ClearEditText codeEt;
    private Button codeBtn;
    private ClearEditText pwdEt;
    private ImageButton pwdEyesBtn;
    private ClearEditText pwdConfirmEt;
    private ImageButton pwdConfirmEyesBtn;
    private Button resetPwdBtn;

    /**
     * Both flags mean the field is masked when false, and bindEvents sets both back to false so
     * they match the closed-eye icon it sets.
     */
    private boolean pwdVisible = false;
    private boolean confirmPwdVisible = false;

    /**
     * Null until setupViews runs, then the trimmed saved mobile number or an empty string, so the
     * handlers use TextUtils.isEmpty to cover both cases.
     */
    private String phone;
    /**
     * Bound to the main looper so the countdown callbacks change codeBtn on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs for 60 seconds with a tick each second. Only a successful sendSmsCode starts it, and
     * dismiss cancels it.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millis) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (codeBtn != null) {
                        // Integer division truncates the remaining time: 59400 ms shows as 59,
                        // followed by a fixed suffix.
                        codeBtn.setText(String.valueOf(millis / 1000) + "\u79d2\u540e\u91cd\u53d1");
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (codeBtn == null) return;
                    codeBtn.setClickable(true);
                    // The colour is looked up by resource name. If that lookup or getColor throws,
                    // a fixed hex colour is used instead.
                    try {
                        codeBtn.setTextColor(context.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", context)));
                    } catch (Exception e) {
                        codeBtn.setTextColor(Color.parseColor("#0B57B7"));
                    }
                    // A missing drawable is only logged, and the button keeps the transparent
                    // background that sendSmsCode set.
                    try {
                        codeBtn.setBackgroundResource(ResourceUtil.getDrawableId("wd_fw_btn_bg_tran", context));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Puts back the label and text size that the countdown replaced, after
                    // clickability was restored above.
                    codeBtn.setText(ResourceUtil.getString("wd_get_phone_code", context));
                    codeBtn.setTextSize(14);
                }
            });
        }
    };

    public ResetPasswordDialog(Activity activity) {
        super(activity, false);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        // The cancel call is wrapped so that super.dismiss still runs if it fails. Cancelling
        // stops further ticks from relabelling the button once the dialog is gone.
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void setupViews() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // getSize returns the display size in pixels, and this is used to size the window below.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);

        // The orientation comes from the system resources, not the dialog context. Landscape takes
        // half the width and sits at the right. Portrait takes 65% of the height at the bottom, so
        // a 2340-pixel-tall screen gives 1521. The other dimension keeps its existing value.
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) (size.x * 0.5f);
            lp.gravity = Gravity.RIGHT;
        } else {
            lp.height = (int) (size.y * 0.65f);
            lp.gravity = Gravity.BOTTOM;
        }

        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        // The header is shown with the back control hidden, so the close control, which calls
        // dismiss and cancels the timer, is the only exit besides cancelling.
        if (headerRl != null) {
            headerRl.setVisibility(View.VISIBLE);
        }
        if (titleTv != null) {
            titleTv.setText(ResourceUtil.getString("wd_forget_pwd", context));
        }
        if (backRl != null) {
            backRl.setVisibility(View.GONE);
        }
        if (closeRl != null) {
            closeRl.setVisibility(View.VISIBLE);
            closeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The phone is loaded first because refreshPhoneText and the click handlers read the
        // field. The handlers read it again at click time, not at bind time.
        phone = loadSavedPhone();
        refreshPhoneText();
        bindEvents();
    }

    private void bindEvents() {
        if (pwdEyesBtn != null && pwdEt != null) {
            // Resetting the flag here keeps it in step with the icon each time bindEvents runs.
            // Each click toggles the flag and switches the input type and icon together.
            pwdVisible = false;
            pwdEyesBtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close", context));
            pwdEyesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwdVisible = !pwdVisible;
                    if (!pwdVisible) {
                        pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        pwdEyesBtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close", context));
                    } else {
                        pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        pwdEyesBtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_open", context));
                    }
                    // Changing the input type can move the caret, so it is put back at the end of
                    // the text.
                    pwdEt.setSelection(pwdEt.getText().length());
                }
            });
        }

        if (pwdConfirmEyesBtn != null && pwdConfirmEt != null) {
            confirmPwdVisible = false;
            pwdConfirmEyesBtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close", context));
            pwdConfirmEyesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPwdVisible = !confirmPwdVisible;
                    if (!confirmPwdVisible) {
                        pwdConfirmEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        pwdConfirmEyesBtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close", context));
                    } else {
                        pwdConfirmEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        pwdConfirmEyesBtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_open", context));
                    }
                    pwdConfirmEt.setSelection(pwdConfirmEt.getText().length());
                }
            });
        }

        if (codeBtn != null) {
            codeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickGuard decides whether a repeated tap is too soon. A rejected tap shows
                    // a toast and sends nothing.
                    if (!ClickGuard.isAllowed(v)) {
                        ToastUtil.show(context, "\u8bf7\u52ff\u91cd\u590d\u70b9\u51fb!");
                        return;
                    }
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(context, "\u672a\u7ed1\u5b9a\u624b\u673a\u53f7");
                        return;
                    }
                    // The check only looks at length and first character, so "13812345678" passes,
                    // "+8613812345678" fails on length, and non-digit characters are not rejected.
                    if (phone.length() != 11 || !phone.startsWith("1")) {
                        ToastUtil.show(context, "\u624b\u673a\u53f7\u683c\u5f0f\u6709\u8bef");
                        return;
                    }
                    sendSmsCode(phone);
                }
            });
        }

        if (resetPwdBtn != null) {
            resetPwdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickGuard.isAllowed(v)) {
                        ToastUtil.show(context, "\u8bf7\u52ff\u91cd\u590d\u70b9\u51fb!");
                        return;
                    }
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(context, "\u672a\u7ed1\u5b9a\u624b\u673a\u53f7");
                        return;
                    }

                    // A missing view counts as empty input, so validation stops at the first
                    // missing or blank field, in the order code, password, confirmation.
                    String smsCode = codeEt == null ? "" : codeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(smsCode)) {
                        ToastUtil.show(context, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801\uff01");
                        return;
                    }
                    String password = pwdEt == null ? "" : pwdEt.getText().toString().trim();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(context, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801\uff01");
                        return;
                    }
                    // The limit applies after trimming and includes both ends: 5 characters is
                    // rejected, while 6 and 16 are accepted.
                    if (password.length() < 6 || password.length() > 16) {
                        ToastUtil.show(context, "\u5bc6\u7801\u957f\u5ea6\u9700\u4e3a6\u523016\u4f4d\uff01");
                        return;
                    }
                    String confirmPwd = pwdConfirmEt == null ? "" : pwdConfirmEt.getText().toString().trim();
                    if (TextUtils.isEmpty(confirmPwd)) {
                        ToastUtil.show(context, "\u8bf7\u518d\u6b21\u8f93\u5165\u65b0\u5bc6\u7801\uff01");
                        return;
                    }
                    // The comparison is exact and case-sensitive on the trimmed values. The first
                    // mismatch shows a toast and no request is sent.
                    if (!TextUtils.equals(password, confirmPwd)) {
                        ToastUtil.show(context, "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff01");
                        return;
                    }

                    resetPassword(phone, smsCode, password);
                }
            });
        }
    }

    private void refreshPhoneText() {
        // Without the phone label, the method returns before changing either button's
        // clickability.
        if (phoneValueTv == null) {
            return;
        }
        // With no saved number, a placeholder is shown and both buttons are set unclickable.
        // Otherwise the masked number is shown and both are set clickable.
        if (TextUtils.isEmpty(phone)) {
            phoneValueTv.setText("\u672a\u7ed1\u5b9a");
            if (codeBtn != null) {
                codeBtn.setClickable(false);
            }
            if (resetPwdBtn != null) {
                resetPwdBtn.setClickable(false);
            }
        } else {
            phoneValueTv.setText(maskPhone(phone));
            if (codeBtn != null) {
                codeBtn.setClickable(true);
            }
            if (resetPwdBtn != null) {
                resetPwdBtn.setClickable(true);
            }
        }
    }

    private String loadSavedPhone() {
        String savedPhone = SdkConfig.getMobile();
        // A null or empty saved value becomes an empty string, and any other value is trimmed.
        return TextUtils.isEmpty(savedPhone) ? "" : savedPhone.trim();
    }

    // Hides the middle four digits of the phone number.
    private String maskPhone(String value) {
        // Empty input returns "--", and values shorter than 7 characters are returned unmasked.
        if (TextUtils.isEmpty(value) || value.length() < 7) {
            return TextUtils.isEmpty(value) ? "--" : value;
        }
        // The pattern needs 11 consecutive digits, so "13812345678" becomes "138****5678". A value
        // of 7 or more characters with no such run is returned unchanged.
        return value.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    @Override
    public View createView() {
        // The layout is inflated with no parent, and every view is found by name at runtime. A
        // view not found leaves its field null, which the later code checks before use.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_reset_pwd_dialog", context), null);
        headerRl = view.findViewById(ResourceUtil.getViewId("header_rl", context));
        backRl = view.findViewById(ResourceUtil.getViewId("back_rl", context));
        closeRl = view.findViewById(ResourceUtil.getViewId("close_rl", context));
        titleTv = view.findViewById(ResourceUtil.getViewId("title_tv", context));

        phoneValueTv = view.findViewById(ResourceUtil.getViewId("tv_phone_value", context));
        codeEt = view.findViewById(ResourceUtil.getViewId("code_et", context));
        codeBtn = view.findViewById(ResourceUtil.getViewId("code_btn", context));
        pwdEt = view.findViewById(ResourceUtil.getViewId("pwd_et", context));
        pwdEyesBtn = view.findViewById(ResourceUtil.getViewId("pwd_eyes_ibtn", context));
        pwdConfirmEt = view.findViewById(ResourceUtil.getViewId("pwd_confirm_et", context));
        pwdConfirmEyesBtn = view.findViewById(ResourceUtil.getViewId("pwd_confirm_eyes_ibtn", context));
        resetPwdBtn = view.findViewById(ResourceUtil.getViewId("reset_pwd_btn", context));
        Map<String, Object> showParams = new HashMap<>();
        showParams.put("hoolai_id", SdkConfig.getUserId());
        // The show event carries the current user id and is posted each time the view is created.
        Bus.getDefault().post(NamedParams.of("show_reset_password", showParams));
        return view;
    }

    private void sendSmsCode(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("send_type", "findpwd");
        // The attempt event is posted before the request, so it is recorded whatever the outcome.
        Bus.getDefault().post(NamedParams.of("action_sendphonecode", params));
        SendCodeRequest request = new SendCodeRequest("findpwd", phone, 0);
        HttpClient.getInstance().send(request, new RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                Map<String, Object> map = new HashMap<>();
                map.put("send_type", "findpwd");
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_success", map));
                ToastUtil.show(context, response.msg);
                // The button is made unclickable with a transparent background here. It stays that
                // way until the countdown's onFinish restores it.
                countDownTimer.start();

                if (codeBtn != null) {
                    codeBtn.setBackgroundColor(Color.TRANSPARENT);
                    codeBtn.setClickable(false);
                    codeBtn.setTextColor(Color.parseColor("#4C8BF5"));
                    codeBtn.setTextSize(14);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // API errors show their own message, and any other failure shows a generic toast.
                // The failure event carries the throwable's message, which may be null.
                if (throwable instanceof ApiException) {
                    ToastUtil.show(context, ((ApiException) throwable).getMsg());
                } else {
                    ToastUtil.show(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
                }
                Map<String, Object> map = new HashMap<>();
                map.put("send_type", "findpwd");
                map.put("classfield", throwable.getMessage());
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_failed", map));
            }

            // Cancellation and completion do nothing here, so the code button stays as it was.
            @Override
            public void onCancelled(CancelInfo cancelInfo) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void resetPassword(String phone, String smsCode, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("hoolai_id", SdkConfig.getUserId());
        // Posts the confirmation event with the user id before the request is sent.
        Bus.getDefault().post(NamedParams.of("confirm_password_reset", params));
        if (resetPwdBtn != null) {
            // Blocks a second submit while the request is pending. onFinished makes the button
            // clickable again.
            resetPwdBtn.setClickable(false);
        }
        ResetPasswordRequest request = new ResetPasswordRequest(phone, smsCode, password);
        HttpClient.getInstance().send(request, new RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                Map<String, Object> map = new HashMap<>();
                map.put("hoolai_id", SdkConfig.getUserId());
                Bus.getDefault().post(NamedParams.of("password_reset_success", map));
                ToastUtil.show(context, "\u5bc6\u7801\u91cd\u7f6e\u6210\u529f\uff0c\u8bf7\u7262\u8bb0\u5bc6\u7801\u54df!");
                // Closing the dialog also cancels any running countdown through the overridden
                // dismiss.
                dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof ApiException) {
                    ToastUtil.show(context, ((ApiException) throwable).getMsg());
                } else {
                    ToastUtil.show(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
                }
                Map<String, Object> map = new HashMap<>();
                map.put("hoolai_id", SdkConfig.getUserId());
                map.put("classfield", throwable.getMessage());
                // The dialog stays open on failure so the user can correct the input and try
                // again. The failure event records the user id and the error message.
                Bus.getDefault().post(NamedParams.of("password_reset_failed", map));
            }

            @Override
            public void onCancelled(CancelInfo cancelInfo) {
            }

            @Override
            public void onFinished() {
                // Clears the pending state set before the request, so the reset button can be used
                // again after an error.
                if (resetPwdBtn != null) {
                    resetPwdBtn.setClickable(true);
                }
            }
        });
    }
}
