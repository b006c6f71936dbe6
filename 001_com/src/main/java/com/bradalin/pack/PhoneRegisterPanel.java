/*
 * Drives a phone-number sign-up screen where the user enters a phone number, an SMS code and a
 * password, must tick the agreement box, and then submits. createContentView inflates the layout
 * and binds every view, so it must run before initContent, which resets the fields and attaches
 * all listeners. The code button checks the number, requests an SMS and locks itself behind a
 * 60-second countdown. The register button stores the trimmed inputs in fields, checks the
 * agreement box and sends the request. It then reports the response or error to the container's
 * callback.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.view.EditText.ClearEditText;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

public class PhoneRegisterPanel extends LoginBasePage<PhoneRegisterPanel> {
    /**
     * Handler bound to the main looper, so the countdown callbacks touch the code button from the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Button codeButton;
    private RelativeLayout closeRl;
    private RelativeLayout serviceRl;
    private CheckBox agreeCheckbox;
    private TextView agreeTv;
    /**
     * Mirrors the agreement checkbox; initContent loads it from isAgreed(), and both the privacy
     * dialog callback and the checkbox listener update it.
     */
    private boolean agreed = false;
    private Button regButton;
    private ClearEditText phoneEt;
    private ClearEditText codeEt;
    private ClearEditText pwdEt;
    private ImageView phoneImg;
    private ImageView codeImg;
    private ImageView pwdImg;
    private ImageButton pwdEyesIbtn;
    private RelativeLayout accountLoginBtn;
    private RelativeLayout accountRegBtn;
    /**
     * Set by the register click handler and read later by submitRegister, so they hold the last
     * values that passed validation.
     */
    private String phone;
    private String code;
    private String password;
    /**
     * Starts true, but initContent always sets it to false and masks the password field, so the
     * field never opens in visible mode.
     */
    private boolean passwordVisible = true;

    /**
     * Runs for 60000 ms with a tick every 1000 ms, so the label counts down in whole seconds until
     * onFinish restores the button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division truncates, so a tick at 59999 ms left shows 59 and one at
                    // 1500 ms shows 1.
                    codeButton.setText(String.valueOf(millisUntilFinished / 1000) + "秒后重发");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-enables the button that sendSmsCode disabled, and restores its grey text,
                    // transparent background resource, label and 12sp size.
                    codeButton.setClickable(true);
                    codeButton.setTextColor(Color.parseColor("#999999"));
                    try {
                        // Only the drawable lookup is guarded; if it throws, the stack trace is
                        // printed and the text, label and size updates below still run.
                        codeButton.setBackgroundResource(ResourceUtil.getDrawableId("wd_fw_btn_bg_tran", context));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    codeButton.setText(ResourceUtil.getStringId("wd_get_phone_code",context));
                    codeButton.setTextSize(12);
                }
            });
        }
    };

    public PhoneRegisterPanel(LoginPageDialog presenter, Activity activity) {
        super(presenter, activity);
    }

    @Override
    public View createContentView() {
        // Views are looked up by resource name through ResourceUtil rather than generated R ids;
        // the inflated root has no parent.
        View rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_phone_reg_view",context),null);
        regButton = rootView.findViewById(ResourceUtil.getViewId("reg_btn",activity));
        codeButton = rootView.findViewById(ResourceUtil.getViewId("code_btn",context));
        phoneImg = rootView.findViewById(ResourceUtil.getViewId("phone_img",context));
        codeImg = rootView.findViewById(ResourceUtil.getViewId("code_img",context));
        phoneEt = rootView.findViewById(ResourceUtil.getViewId("phone_et",context));
        codeEt = rootView.findViewById(ResourceUtil.getViewId("code_et",context));
        closeRl = rootView.findViewById(ResourceUtil.getViewId("close_rl",context));
        agreeCheckbox = rootView.findViewById(ResourceUtil.getViewId("agree_checkbox",context));
        agreeTv = rootView.findViewById(ResourceUtil.getViewId("agree_tv",context));
        accountLoginBtn = rootView.findViewById(ResourceUtil.getViewId("account_login_btn",activity));
        accountRegBtn = rootView.findViewById(ResourceUtil.getViewId("account_reg_btn",activity));
        serviceRl = rootView.findViewById(ResourceUtil.getViewId("service_rl",activity));
        pwdImg = rootView.findViewById(ResourceUtil.getViewId("pwd_img",context));
        pwdEt = rootView.findViewById(ResourceUtil.getViewId("pwd_et",context));
        pwdEyesIbtn = rootView.findViewById(ResourceUtil.getViewId("pwd_eyes_ibtn",context));
        return rootView;
    }

    @Override
    public PhoneRegisterPanel release() {
        // Stops the countdown so no queued tick or finish updates the code button after the panel
        // is released.
        countDownTimer.cancel();
        return super.release();
    }

    @Override
    public void initContent() {
        // initContent can run again on the same views, so each field is cleared and each listener
        // is replaced here instead of in createContentView.
        agreed = isAgreed();
        phoneEt.getText().clear();
        codeEt.getText().clear();
        pwdEt.getText().clear();
        closeRl.setVisibility(View.GONE);
        closeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hidden close row, if shown, only ends the loading state and does not dismiss
                // the panel.
                onLoadingDone();
            }
        });
        serviceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any service dialog that is already open is dismissed first, so repeated taps
                    // leave a single dialog on screen.
                    if (serviceDialog != null && serviceDialog.isShowing()) {
                        serviceDialog.dismiss();
                    }
                    serviceDialog = null;
                    serviceDialog = new ServiceDialog(activity);
                    // The system configuration decides the animation: slide in from the left in
                    // landscape, and slide up from the bottom otherwise.
                    if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        serviceDialog.setEnterAnimation(new FadeSlideLeftAnimation())
                                .setExitAnimation(new SlideOutAnimator())
                                .setAutoDismiss(true)
                                .show();
                    } else {
                        serviceDialog.setEnterAnimation(new FadeSlideUpAnimation())
                                .setExitAnimation(new SlideDownOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());//使其可点击
        agreeTv.setText(agreementText);
        // Callback for the privacy dialog; it updates the flag, the stored setting and the
        // checkbox together. setChecked fires the checkbox listener only when the state changes.
        dialogListener = new PrivacyPolicyDialog.PrivacyCallback() {
            @Override
            public void onDecline() {
                agreed = false;
                setAgreed(false);
                agreeCheckbox.setChecked(agreed);
            }

            @Override
            public void onAccept() {
                agreed = true;
                setAgreed(true);
                agreeCheckbox.setChecked(agreed);
            }
        };
        // setRawInputType asks for the numeric keyboard without replacing the field's other input
        // settings.
        phoneEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    phoneImg.setImageResource(ResourceUtil.getDrawableId("wd_phone_select",context));
                }else {
                    phoneImg.setImageResource(ResourceUtil.getDrawableId("wd_phone",context));
                }
            }
        });
        codeEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    codeImg.setImageResource(ResourceUtil.getDrawableId("wd_safe_select",context));
                }else {
                    codeImg.setImageResource(ResourceUtil.getDrawableId("wd_safe",context));
                }
            }
        });
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    pwdImg.setImageResource(ResourceUtil.getDrawableId("wd_pwd_select",context));
                }else {
                    pwdImg.setImageResource(ResourceUtil.getDrawableId("wd_pwd",context));
                }
            }
        });
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        pwdEyesIbtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close",context));
        pwdEyesIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips visibility, then switches the field between masked and visible-password
                // input and swaps the eye icon to match.
                if (passwordVisible) {
                    passwordVisible = false;
                } else {
                    passwordVisible = true;
                }
                if (!passwordVisible){
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.
                            TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEyesIbtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close",context));
                }else {
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.
                            TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEyesIbtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_open",context));
                }
                // Changing the input type can move the caret, so it is put back at the end of the
                // current text.
                pwdEt.setSelection(pwdEt.getText().length());
            }
        });
        accountRegBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh RegisterAccountView is built and laid out on every tap rather than
                // reused.
                container.switchToPage(new RegisterAccountView(container, activity).initLayout());
            }
        });
        accountLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.switchToLoginView();
            }
        });
        // Set before this call attaches its listener, so restoring the stored state does not go
        // through the listener below.
        agreeCheckbox.setChecked(agreed);
        agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreed = true;
                } else {
                    agreed = false;
                }
                // Every change is saved with setAgreed and posted on the default Bus as
                // "action_privacypolicy", with "classfield" set to "select" when checked or "none"
                // when not.
                setAgreed(isChecked);
                Map<String, Object> params = new HashMap<>();
                params.put("classfield",isChecked ? "select":"none");
                Bus.getDefault().post(NamedParams.of("action_privacypolicy", params));
            }
        });

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A local that shadows the field, so requesting a code leaves the stored phone
               // unchanged.
               String phone = phoneEt.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                    return;
                }
                // The number must be exactly 11 characters and start with "1". Only the keyboard
                // is numeric, so other characters are not rejected here; "13800000000" passes and
                // "2380000000" fails both tests.
                if (phone.length() != 11 || !phone.startsWith("1")) {
                    showToast("您输入的手机号格式有误，请重新输入！");
                    return;
                }

                sendSmsCode(phone);
            }
        });
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (phone empty, phone format, code empty, password empty) and
                // the first failure shows its toast and stops. Password whitespace is trimmed
                // before it is used.
                phone = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                    return;
                }
                if (phone.length() != 11 || !phone.startsWith("1")) {
                    showToast("您输入的手机号格式有误，请重新输入！");
                    return;
                }
                code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入短信验证码！");
                    return;
                }
                password = pwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入您的密码！");
                    return;
                }
                checkAgreeAndRegister();
            }
        });
    }

    private void checkAgreeAndRegister() {
        // Reads the checkbox rather than the agreed flag; the listeners above keep the two in
        // step.
        if (!agreeCheckbox.isChecked()) {
            ToastUtil.show(activity,"请先同意并勾选用户服务协议及隐私政策");
        } else {
            submitRegister(phone, code);
        }
    }

    private void submitRegister(String phone, String code) {
        showLoading();
        // The password is transformed together with the phone number before sending. The phone
        // number itself is not added to the request built here.
        String md5Pwd = LoginManager.encryptMobilePassword(phone, this.password);
        MobileRegisterRequest req = new MobileRegisterRequest(code, md5Pwd);
        HttpClient.getInstance().send(req, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                hideLoading();
                // Result code 4 is passed with the response data and the plain password; the
                // container callback decides what happens next.
                container.getCallback().handleLoginResult(4, response.data, password);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                // Errors go to the same callback with code 4, after the loading state is hidden.
                container.getCallback().handleLoginError(4, ex);
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cti) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void sendSmsCode(String phone) {
        showLoading();
        // Requests a code for the "reg" purpose for this number; the trailing 0 is passed as
        // given.
        SendCodeRequest req = new SendCodeRequest("reg", phone, 0);
        HttpClient.getInstance().send(req, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                hideLoading();
                showToast(response.msg);
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable for another try.
                countDownTimer.start();
                codeButton.setBackgroundColor(Color.TRANSPARENT);
                // The button stays unclickable until onFinish, 60 seconds later.
                codeButton.setClickable(false);
                codeButton.setTextColor(Color.parseColor("#4C8BF5"));
                codeButton.setTextSize(15);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                // Server errors of type ApiException show their own message; any other failure
                // shows a generic network error toast.
                if (ex instanceof ApiException) {
                    showToast(((ApiException) ex).getMsg());
                } else {
                    showToast("网络异常，发送失败，请重试！");
                }
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cti) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
