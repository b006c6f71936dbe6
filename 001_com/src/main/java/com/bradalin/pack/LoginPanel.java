/*
 * Drives the login screen of a dialog-hosted page, with two modes: phone number plus SMS or voice
 * code, and username plus password. createContentView binds the views and applies the starting
 * mode, and initContent then wires every listener and pre-fills saved accounts. The login button
 * reads the visible mode's fields into account and password, validates them, checks the agreement
 * box, then login() sends an encrypted request and hands the response to the container's callback.
 * Code requests go through sendCode, which on success starts a 60-second countdown that locks the
 * code button and can reveal the voice-code link. release() undoes the window-level service
 * button, the popup and the timer.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.view.EditText.ClearEditText;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Login page shown inside a LoginPageDialog container; the type parameter lets the inherited
 * release() return this concrete page.
 */
public class LoginPanel extends LoginBasePage<LoginPanel> {
    private Button loginButton;
    private Button findPwdButton;
    private Button codeButton;
    private ImageButton userExtButton;
    private ImageButton phoneExtButton;
    private ImageButton pwdEyesButton;
    private ImageButton taptapButton;
    private ClearEditText userEdit;
    private ImageView pwdImage;
    private ImageView userImage;
    private ImageView phoneImage;
    private ImageView codeImage;
    private ClearEditText phoneEdit;
    private ClearEditText pwdEdit;
    private ClearEditText codeEdit;
    private RelativeLayout serviceLayout;
    private RelativeLayout closeLayout;
    private CheckBox agreeCheckbox;
    private TextView agreeText;
    private ImageView phoneLine;
    private RelativeLayout pwdLayout;
    private TextView recordCodeText;
    private View userLine;
    private RelativeLayout userLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout codeLayout;
    private TextView onekeyLoginText;
    private RelativeLayout findPwdLayout;
    private TextView phoneLoginText;
    private TextView userLoginText;
    private RelativeLayout accountRegLayout;
    private ImageView lineImage;
    private ImageView userLineImage;
    private RelativeLayout phoneRegLayout;
    private LinearLayout switchLayout;
    private ImageButton serviceButton;
    /**
     * Values captured from the active mode's inputs by the login button; login() reads them later,
     * so they must be set before it runs.
     */
    private String account;
    private String password;
    /**
     * Account picker popup, rebuilt on every tap of userExtButton and released in release().
     */
    private AccountPopup accountDropdown;
    private LinearLayout otherLoginLayout;
    /**
     * Whether the password field currently shows plain text; initContent resets it to hidden.
     */
    private boolean passwordVisible = false;
    /**
     * Local copy of the agreement state, kept in step with setAgreed() and the checkbox.
     */
    private boolean agreed = false;
    /**
     * True while the phone-and-code form is active; it selects the inputs, the validation and the
     * request type used by login().
     */
    private boolean phoneMode = true;
    /**
     * Handler bound to the main looper, so the timer callbacks below change codeButton on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Which mode the page opens in, and which saved data initContent pre-fills.
     */
    private boolean startsWithPhone = true;
    /**
     * Set after a voice code is sent successfully and cleared when the countdown finishes;
     * together with countingDown it blocks repeat voice requests.
     */
    private boolean voiceCodeSent = false;
    private boolean countingDown = false;
    /**
     * Built here but not started; restartCountdown replaces and starts it after each successful
     * code send.
     */
    private CountDownTimer countDownTimer = createCountDownTimer();

    /**
     * The mode flag is assigned after super(), so anything the base constructor does runs before
     * startsWithPhone is set.
     */
    public LoginPanel(LoginPageDialog dialog, Activity activity, boolean startsWithPhone) {
        super(dialog, activity);
        this.startsWithPhone = startsWithPhone;
    }

    /**
     * Last gate before the network call: a toast asks the user to accept the agreement if the box
     * is unchecked, and login() runs only if it is checked.
     */
    private void checkAgreementAndLogin() {
        if (!agreeCheckbox.isChecked()) {
            ToastUtil.show(activity, "请先同意并勾选用户服务协议及隐私政策");
        } else {
            login();
        }
    }

    /**
     * Builds a 60-second timer that ticks once per second. A new instance is made for each
     * countdown, so a cancelled timer is never reused.
     */
    private CountDownTimer createCountDownTimer() {
        return new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                // Clearing both flags ends the voice-code lockout. The UI posts below make the
                // code button clickable again and restore its blue colour, label and size.
                countingDown = false;
                voiceCodeSent = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        codeButton.setClickable(true);
                        codeButton.setTextColor(activity.getResources()
                                .getColor(ResourceUtil.getColorId("wd_login_blue", activity)));
                        codeButton.setText("获取验证码");
                        codeButton.setTextSize(12.0f);
                    }
                });
            }

            @Override
            public void onTick(long millisUntilFinished) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        codeButton.setText(String.valueOf(millisUntilFinished / 1000L) + "秒后重发");
                        // Offer the voice code option once the countdown reaches the configured second
                        if (millisUntilFinished / 1000L == SdkConfig.getVoiceWait() && SdkConfig.isVoiceCodeOn()) {
                            recordCodeText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
    }

    /**
     * Sends the credentials in account and password. Phone mode encrypts only the number and
     * passes the entered code as the password in a TokenRequest. Account mode encrypts name and
     * password together into an AccountLoginRequest.
     */
    private void login() {
        showLoading();
        BaseRequest request;
        if (phoneMode) {
            String encrypted = LoginManager.encryptMobile(account);
            request = new TokenRequest(encrypted, password, "1", "");
        } else {
            String encrypted = LoginManager.encryptAccountCredentials(account, password);
            request = new AccountLoginRequest(encrypted);
        }
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                hideLoading();
                if (phoneMode) {
                    container.getCallback().handleLoginResult(5, response.data, password);
                } else {
                    container.getCallback().handleLoginResult(2, response.data, password);
                }
            }
            @Override
            public void onError(Throwable e, boolean fromCache) {
                hideLoading();
                container.getCallback().handleLoginError(2, e);
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Cancelling first keeps two timers from ticking at once and fighting over the code button's
     * text. countingDown is set before start() so the voice-code guard sees it right away.
     */
    private void restartCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = createCountDownTimer();
        countingDown = true;
        countDownTimer.start();
    }

    /**
     * Uses the views bound in createContentView, so that method must run first or these calls
     * throw NullPointerException.
     */
    @Override
    public void initContent() {
        // Reload the stored agreement state before the views and listeners that depend on it are
        // set up.
        agreed = isAgreed();
        userEdit.setInputType(16);
        userEdit.getText().clear();
        pwdEdit.getText().clear();
        onekeyLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores repeat taps within 1.5 seconds so the one-key flow is not started twice.
                if (!ClickGuard.isAllowed(view, 1500L)) {
                    return;
                }
                onLoadingDone();
                OneKeyLoginHelper.getInstance().login(activity, container.getCallback());
            }
        });
        taptapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike one-key login, this path needs the agreement first. The agreement check
                // runs before the click guard, so a rejected tap does not use up the 1.5-second
                // window.
                if (!isAgreed()) {
                    ToastUtil.show(activity, "请先同意并勾选用户服务协议及隐私政策");
                    return;
                }
                if (!ClickGuard.isAllowed(view, 1500L)) {
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                Bus.getDefault().post(NamedParams.of("action_taptap_login_click", map));
                TapLoginHelper.getInstance().login(activity, container.getCallback());
            }
        });
        phoneLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyLoginMode(true);
            }
        });
        userLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyLoginMode(false);
            }
        });
        // Validates the number the same way as the login button does: it must be non-empty,
        // exactly 11 characters and start with "1". Repeat taps during a countdown are prevented
        // because a successful sendCode makes this button unclickable until the timer finishes.
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                    return;
                }
                if (phone.length() == 11 && phone.startsWith("1")) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("send_type", "quick_login");
                    Bus.getDefault().post(NamedParams.of("action_sendphonecode", map));
                    sendCode(phone, 0);
                    return;
                }
                showToast("您输入的手机号格式有误，请重新输入！");
            }
        });
        // Closing cancels the login through the callback before the close event is posted.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.getCallback().cancelLogin();
                HashMap<String, Object> map = new HashMap<>();
                Bus.getDefault().post(NamedParams.of("user_close_login_dialog", map));
            }
        });
        // Floating customer service button in the bottom-right corner of the window content
        if (serviceButton == null && container.getWindow() != null) {
            // The button is added to the window's content frame, not to this page's layout, so it
            // floats in the bottom-right corner. The null check on serviceButton keeps a second
            // call from adding a duplicate; release() removes it.
            ViewGroup group = container.getWindow().findViewById(android.R.id.content);
            if (group != null) {
                serviceButton = new ImageButton(context);
                serviceButton.setBackgroundColor(Color.TRANSPARENT);
                serviceButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                serviceButton.setImageResource(ResourceUtil.getDrawableId("wd_icon_service", context));
                // Size and margins are given in dp and converted to pixels: 60 dp square, inset 30
                // dp from the right and bottom edges.
                int size = DensityUtil.dp2px(context, 60.0f);
                int margin = DensityUtil.dp2px(context, 30.0f);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.rightMargin = margin;
                params.bottomMargin = margin;
                serviceButton.setLayoutParams(params);
                serviceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any dialog already showing is dismissed and replaced, so only one
                        // service dialog is open at a time.
                        if (serviceDialog != null && serviceDialog.isShowing()) {
                            serviceDialog.dismiss();
                        }
                        serviceDialog = null;
                        serviceDialog = new ServiceDialog(activity);
                        // Orientation is read from the system Resources, not from the activity, to
                        // choose landscape bounce-in or portrait slide-up animations.
                        if (Resources.getSystem().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE) {
                            serviceDialog
                                    .setEnterAnimation(new BounceInAnimator())
                                    .setExitAnimation(new FadeOutAnimation())
                                    .setAutoDismiss(true)
                                    .show();
                        } else {
                            serviceDialog
                                    .setEnterAnimation(new FadeSlideUpAnimation())
                                    .setExitAnimation(new SlideDownOutAnimation())
                                    .setAutoDismiss(true)
                                    .show();
                        }
                    }
                });
                group.addView(serviceButton);
            }
        }
        // Setting a click listener makes the layout clickable, so taps on it are consumed and do
        // nothing.
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeText.setText(agreementText);
        // Privacy-dialog outcome keeps the field, the persisted flag and the checkbox in step.
        // Once the checkbox listener below is attached, setChecked here also fires it if the state
        // changes, which stores the flag again and posts the privacy event.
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
        // Pre-fill for the starting mode: phone mode shows the last user's name in the number
        // field. Account mode fills both name and password from the first saved account. Cursors
        // go to the end of the text.
        if (startsWithPhone) {
            LoginAccount lastUser = UserAccountHelper.getLastUser();
            if (lastUser != null) {
                phoneEdit.setText(lastUser.getUserName());
                phoneEdit.setSelection(phoneEdit.getText().length());
            }
        } else {
            LinkedList<LoginAccount> list = UserAccountHelper.getUserList();
            if (!list.isEmpty()) {
                userEdit.setText(list.getFirst().getUserName());
                pwdEdit.setText(list.getFirst().getUserPwd());
                userEdit.setSelection(userEdit.getText().length());
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        }
        userExtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when there are no saved accounts, so an empty popup is never shown.
                if (UserAccountHelper.getUserList() == null || UserAccountHelper.getUserList().isEmpty()) {
                    return;
                }
                // The popup width matches userLine, and it is anchored to userLine. Picking an
                // entry copies its name and password into the fields.
                accountDropdown = new AccountPopup(
                        context,
                        userLine.getWidth(),
                        UserAccountHelper.getUserList(),
                        new AccountPopup.Listener() {
                            @Override
                            public void onAccountSelected(LoginAccount selected) {
                                userEdit.setText(selected.getUserName());
                                pwdEdit.setText(selected.getUserPwd());
                                userEdit.setSelection(userEdit.getText().length());
                                pwdEdit.setSelection(pwdEdit.getText().length());
                                userLine.setBackgroundColor(Color.TRANSPARENT);
                            }

                            @Override
                            public void onDismiss() {
                                // If the saved list is empty when the popup closes, the fields are
                                // cleared so no removed credentials stay visible.
                                if (UserAccountHelper.getUserList() != null
                                        && UserAccountHelper.getUserList().isEmpty()) {
                                    userEdit.getText().clear();
                                    pwdEdit.getText().clear();
                                }
                                userLine.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                );
                userLine.setBackgroundColor(Color.TRANSPARENT);
                accountDropdown.show(userLine);
            }
        });
        passwordVisible = false;
        pwdEyesButton.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close", context));
        pwdEyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles visibility, then sets the input type and eye icon to match. The cursor
                // is moved back to the end because the input type change does not keep it there.
                if (passwordVisible) {
                    passwordVisible = false;
                } else {
                    passwordVisible = true;
                }
                if (!passwordVisible) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEyesButton.setImageResource(
                            ResourceUtil.getDrawableId("wd_eyes_close", context));
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEyesButton.setImageResource(
                            ResourceUtil.getDrawableId("wd_eyes_open", context));
                }
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });
        recordCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                    return;
                }
                if (phone.length() == 11 && phone.startsWith("1")) {
                    // The voice code is refused while a previous voice code's countdown is still
                    // running. An SMS countdown alone does not block it, because voiceCodeSent is
                    // set only for voice sends.
                    if (voiceCodeSent && countingDown) {
                        showToast("请勿频繁点击语音验证码,请稍后再试!");
                        return;
                    }
                    // Nothing is sent until the user confirms in the dialog; only onVoiceCode
                    // triggers sendCode with type 1.
                    VoiceCodeDialog.showDialog(
                            activity,
                            new VoiceCodeDialog.VoiceCodeListener() {
                                @Override
                                public void onVoiceCode() {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("send_type", "quick_login");
                                    Bus.getDefault().post(NamedParams.of("action_sendvoicecode", map));
                                    sendCode(phone, 1);
                                }

                                @Override
                                public void onReceived() {
                                }
                            },
                            phone
                    );
                    return;
                }
                showToast("您输入的手机号格式有误，请重新输入！");
            }
        });
        findPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.switchToFindPassword();
            }
        });
        // Both register links replace this page in the container with a freshly built registration
        // page.
        phoneRegLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.switchToPage(new PhoneRegisterPanel(container, activity).initLayout());
            }
        });
        accountRegLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.switchToPage(new RegisterAccountView(container, activity).initLayout());
            }
        });
        // The saved state is applied before the listener is attached, so this first sync does not
        // post a privacy event.
        agreeCheckbox.setChecked(agreed);
        agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Every user toggle is stored through setAgreed and reported as "select" or
                // "none".
                agreed = checked;
                setAgreed(checked);
                Map<String, Object> map = new HashMap<>();
                map.put("classfield", checked ? "select" : "none");
                Bus.getDefault().post(NamedParams.of("action_privacypolicy", map));
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses ClickGuard's default interval, not the 1.5-second one used by the other
                // login buttons.
                if (!ClickGuard.isAllowed(view)) {
                    return;
                }
                // The inputs are read into the shared fields before validation, because login()
                // takes its values from those fields.
                if (phoneMode) {
                    account = phoneEdit.getText().toString().trim();
                    password = codeEdit.getText().toString().trim();
                } else {
                    account = userEdit.getText().toString().trim();
                    password = pwdEdit.getText().toString().trim();
                }
                // Checks run in this order: empty account, phone format (phone mode only), empty
                // password or code, then the agreement. For example, "1381234567" has 10 digits,
                // so it fails the format check and no request is sent.
                if (TextUtils.isEmpty(account)) {
                    if (phoneMode) {
                        showToast("请输入您的手机号！");
                    } else {
                        showToast("请输入您的用户名！");
                    }
                    return;
                }
                if (phoneMode && (account.length() != 11 || !account.startsWith("1"))) {
                    showToast("您输入的手机号格式有误，请重新输入！");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    if (phoneMode) {
                        showToast("请输入您的验证码！");
                    } else {
                        showToast("请输入您的密码！");
                    }
                    return;
                }
                checkAgreementAndLogin();
            }
        });
    }

    /**
     * Removes the window-level service button, releases the popup and stops the countdown, then
     * passes on to the base release and returns its result. voiceCodeSent is left as it is.
     */
    @Override
    public LoginPanel release() {
        if (serviceButton != null) {
            // The listener is detached and the button removed from its parent, so the window holds
            // no reference to this page after release.
            serviceButton.setOnClickListener(null);
            if (serviceButton.getParent() instanceof ViewGroup) {
                ((ViewGroup) serviceButton.getParent()).removeView(serviceButton);
            }
            serviceButton = null;
        }
        if (accountDropdown != null) {
            accountDropdown.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countingDown = false;
        accountDropdown = null;
        return super.release();
    }

    /**
     * Inflates the layout without a parent and binds each view by resource name through
     * ResourceUtil. It ends with applyLoginMode, which needs those views already bound.
     */
    @Override
    public View createContentView() {
        View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("wd_login_view", context), null);
        loginButton = view.findViewById(ResourceUtil.getViewId("login_btn", context));
        findPwdButton = view.findViewById(ResourceUtil.getViewId("find_pwd_btn", context));
        codeButton = view.findViewById(ResourceUtil.getViewId("code_btn", context));
        userExtButton = view.findViewById(ResourceUtil.getViewId("user_ext_ibtn", context));
        pwdEyesButton = view.findViewById(ResourceUtil.getViewId("pwd_eyes_ibtn", context));
        phoneExtButton = view.findViewById(ResourceUtil.getViewId("phone_ext_btn", context));
        userImage = view.findViewById(ResourceUtil.getViewId("user_img", context));
        pwdImage = view.findViewById(ResourceUtil.getViewId("pwd_img", context));
        phoneImage = view.findViewById(ResourceUtil.getViewId("phone_img", context));
        codeImage = view.findViewById(ResourceUtil.getViewId("code_img", context));
        userEdit = view.findViewById(ResourceUtil.getViewId("user_et", context));
        pwdEdit = view.findViewById(ResourceUtil.getViewId("pwd_et", context));
        phoneEdit = view.findViewById(ResourceUtil.getViewId("phone_et", context));
        codeEdit = view.findViewById(ResourceUtil.getViewId("code_et", context));
        closeLayout = view.findViewById(ResourceUtil.getViewId("close_rl", context));
        serviceLayout = view.findViewById(ResourceUtil.getViewId("service_rl", context));
        agreeCheckbox = view.findViewById(ResourceUtil.getViewId("agree_checkbox", context));
        agreeText = view.findViewById(ResourceUtil.getViewId("agree_tv", context));
        onekeyLoginText = view.findViewById(ResourceUtil.getViewId("tv_onekey_login", context));
        phoneLoginText = view.findViewById(ResourceUtil.getViewId("tv_phone_login", context));
        userLoginText = view.findViewById(ResourceUtil.getViewId("tv_user_login", context));
        phoneLine = view.findViewById(ResourceUtil.getViewId("iv_phone_line", context));
        userLineImage = view.findViewById(ResourceUtil.getViewId("iv_user_line", context));
        userLine = view.findViewById(ResourceUtil.getViewId("user_line", context));
        phoneRegLayout = view.findViewById(ResourceUtil.getViewId("phone_reg_btn", context));
        accountRegLayout = view.findViewById(ResourceUtil.getViewId("account_reg_btn", context));
        userLayout = view.findViewById(ResourceUtil.getViewId("user_rl", context));
        pwdLayout = view.findViewById(ResourceUtil.getViewId("pwd_rl", context));
        phoneLayout = view.findViewById(ResourceUtil.getViewId("phone_rl", context));
        codeLayout = view.findViewById(ResourceUtil.getViewId("code_rl", context));
        findPwdLayout = view.findViewById(ResourceUtil.getViewId("find_pwd_rl", context));
        recordCodeText = view.findViewById(ResourceUtil.getViewId("tv_record_code", context));
        switchLayout = view.findViewById(ResourceUtil.getViewId("layout_login_switch", context));
        otherLoginLayout = view.findViewById(ResourceUtil.getViewId("ll_other_login", context));
        lineImage = view.findViewById(ResourceUtil.getViewId("iv_line", context));
        taptapButton = view.findViewById(ResourceUtil.getViewId("btn_taptap", context));
        applyLoginMode(startsWithPhone);
        return view;
    }

    /**
     * Switches the form between the phone and account modes. It recomputes which alternative-login
     * entries show, swaps the visible input rows and the mode-switch link, moves the switch row
     * and pre-fills saved data. It also records the page change in AppConfig.
     */
    private void applyLoginMode(boolean phoneLogin) {
        phoneMode = phoneLogin;
        // Both underline indicators are hidden in either mode.
        if (phoneLine != null) {
            phoneLine.setVisibility(View.GONE);
        }
        if (userLineImage != null) {
            userLineImage.setVisibility(View.GONE);
        }
        int onekeyFlag;
        // One-key login is offered only when prefetching is done and the one-key SDK reports it is
        // available.
        if (SdkConfig.isOneKeyPrefetched() && OneKeyLoginHelper.getInstance().isSdkAvailable()) {
            onekeyFlag = 1;
        } else {
            onekeyFlag = 0;
        }
        boolean taptapSupported = TapLoginHelper.getInstance().isLoginSupported();
        // The divider shows only when both alternatives are visible, and the container hides only
        // when neither is. For example, with one-key available and the other login unsupported,
        // only the one-key entry and its container show.
        onekeyLoginText.setVisibility(onekeyFlag != 0 ? View.VISIBLE : View.GONE);
        taptapButton.setVisibility(taptapSupported ? View.VISIBLE : View.GONE);
        lineImage.setVisibility(onekeyFlag != 0 && taptapSupported ? View.VISIBLE : View.GONE);
        otherLoginLayout.setVisibility(onekeyFlag == 0 && !taptapSupported ? View.GONE : View.VISIBLE);
        if (phoneLogin) {
            if (phoneLoginText != null) {
                phoneLoginText.setVisibility(View.GONE);
            }
            if (userLoginText != null) {
                userLoginText.setVisibility(View.VISIBLE);
                userLoginText.setText("密码登录");
                userLoginText.setTextColor(context.getResources().getColor(
                        ResourceUtil.getColorId("wd_login_blue", context)));
            }
            userLayout.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.GONE);
            findPwdLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            // Phone mode hides the user, password and find-password rows, shows the phone and code
            // rows, and places the switch row below the code row.
            alignSwitchRule(true);
            LoginAccount lastUser = UserAccountHelper.getLastUser();
            if (lastUser != null) {
                phoneEdit.setText(lastUser.getUserName());
                phoneEdit.setSelection(phoneEdit.getText().length());
            }
            Bus.getDefault().post(NamedParams.of("show_phonecode", new HashMap<String, Object>()));
            // The page being left becomes previousPage before currentPage is overwritten, so this
            // order must be kept.
            AppConfig.previousPage = AppConfig.currentPage;
            AppConfig.currentPage = "phone_login_view";
        } else {
            if (phoneLoginText != null) {
                phoneLoginText.setVisibility(View.VISIBLE);
                phoneLoginText.setText("验证码登录");
                phoneLoginText.setTextColor(context.getResources().getColor(
                        ResourceUtil.getColorId("wd_login_blue", context)));
            }
            if (userLoginText != null) {
                userLoginText.setVisibility(View.GONE);
            }
            userLayout.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.VISIBLE);
            findPwdLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            // Leaving phone mode also hides the voice-code link, which the timer can have made
            // visible.
            recordCodeText.setVisibility(View.GONE);
            alignSwitchRule(false);
            LinkedList<LoginAccount> list = UserAccountHelper.getUserList();
            // Account mode pre-fills the first saved account's name and password, like the account
            // branch in initContent.
            if (!list.isEmpty()) {
                userEdit.setText(list.getFirst().getUserName());
                pwdEdit.setText(list.getFirst().getUserPwd());
                userEdit.setSelection(userEdit.getText().length());
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
            Bus.getDefault().post(NamedParams.of("show_username", new HashMap<String, Object>()));
            AppConfig.previousPage = AppConfig.currentPage;
            AppConfig.currentPage = "account_login_view";
        }
    }

    /**
     * Requests a verification code for quick login: codeType 0 is SMS and 1 is voice, and it picks
     * the channel label in the analytics events. On success it starts the countdown and locks the
     * code button; on failure only a toast is shown.
     */
    private void sendCode(String phone, final int codeType) {
        showLoading();
        SendCodeRequest request = new SendCodeRequest("quick_login", phone, codeType);
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                Map<String, Object> map = new HashMap<>();
                map.put("send_type", "quick_login");
                map.put("channel", codeType == 0 ? "短信验证码" : "语音验证码");
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_success", map));
                hideLoading();
                // The server's own message is shown as the confirmation toast.
                showToast(response.msg);
                if (codeType == 1) {
                    // Only voice sends set this, so the voice-code guard applies just after a
                    // voice code.
                    voiceCodeSent = true;
                }
                restartCountdown();
                codeButton.setBackgroundColor(Color.TRANSPARENT);
                // The button stays unclickable and grey until the timer's onFinish restores it.
                codeButton.setClickable(false);
                codeButton.setTextColor(Color.parseColor("#999999"));
                codeButton.setTextSize(12.0f);
            }
            @Override
            public void onError(Throwable e, boolean fromCache) {
                hideLoading();
                Map<String, Object> map = new HashMap<>();
                map.put("send_type", "quick_login");
                map.put("channel", codeType == 0 ? "短信验证码" : "语音验证码");
                map.put("classfield", e.getMessage());
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_failed", map));
                // Server-side errors show their own message; any other failure shows a generic
                // network-error toast.
                if (e instanceof ApiException) {
                    showToast(((ApiException) e).getMsg());
                } else {
                    showToast("网络异常，发送失败，请重试！");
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

    /**
     * Places the switch row below code_rl in phone mode and below pwd_rl in account mode. It exits
     * without change if the row is missing or not inside a RelativeLayout. addRule overwrites the
     * previous BELOW target, so switching modes back and forth does not stack rules.
     */
    private void alignSwitchRule(boolean phoneLogin) {
        LinearLayout layout = switchLayout;
        if (layout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        params.addRule(RelativeLayout.BELOW, ResourceUtil.getViewId(phoneLogin ? "code_rl" : "pwd_rl", context));
        switchLayout.setLayoutParams(params);
    }
}
