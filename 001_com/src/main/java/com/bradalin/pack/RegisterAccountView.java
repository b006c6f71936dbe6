/*
 * Runs the plain account registration page inside LoginPageDialog. createContentView must run
 * first to bind the widgets, because initContent then wires every listener and fills the username
 * and password fields. Pressing register trims both fields into the username and password fields,
 * checks that neither is empty and that the agreement box is ticked, and then sends the encoded
 * pair to the server. A generated pair is shared through SdkConfig with fetchRandomUsername, and a
 * part of it is cleared once a registration uses that same value. On success a confirm dialog
 * shows the credentials before the container callback gets the response; on failure
 * autoRegisterMode decides whether the page resets itself or the container handles the error.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.res.Configuration;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page for registering a plain account. On open it fills in a random username and password kept in
 * SdkConfig, so reopening shows the same pair until that pair is registered.
 */
public class RegisterAccountView extends LoginBasePage<RegisterAccountView> {

    private ImageView pwdImg;
    private ClearEditText pwdEt;
    private ImageView userImg;
    private ClearEditText userEt;
    private CheckBox agreeCheckbox;
    private Button regBtn;
    private ImageButton pwdEyesIbtn;
    private RelativeLayout closeRl;
    private RelativeLayout phoneRegBtn;
    private RelativeLayout accountLoginBtn;
    private RelativeLayout serviceRl;
    private TextView agreeTv;
    /**
     * Set only by the register button handler, just before registerAccount runs; the request, the
     * SdkConfig comparisons and the confirm dialog all read these two fields.
     */
    private String username;
    private String password;
    private AccountPopup accountPopup;
    /**
     * Holds the latest confirm dialog, so showConfirmDialog can dismiss it before building a new
     * one.
     */
    private ConfirmDialog confirmDialog;
    /**
     * False goes with the masked input type and the closed-eye icon, true with visible text.
     * initContent overrides the initial value.
     */
    private boolean passwordVisible = true;
    /*注册模式标记
    * true:一键注册,失败时提示并清空输入,之后切换为手动注册
    * false:手动注册,失败回调到LoginPageDialog处理
    * */
    private boolean autoRegisterMode = true;
    /**
     * Mirrors the checkbox and the stored agreement flag; the checkbox listener and the privacy
     * dialog callbacks keep all three in step.
     */
    private boolean agreeChecked = false;

    /**
     * 检测用户是否勾选了同意用户协议和隐私，有则继续，没有则提示
     */
    private void validateAgreement() {
        // Reads the checkbox itself, not agreeChecked, so whatever is ticked on screen at click
        // time decides.
        if (!agreeCheckbox.isChecked()) {
            ToastUtil.show(activity,"请先同意并勾选用户服务协议及隐私政策");
        } else {
            registerAccount();
        }
    }

    /**
     * Fetches a random username from the server; it never checks a name the user typed.
     */
    private void fetchRandomUsername() {
        //请求用户名随机生成
        UnameRequest request = new UnameRequest();
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Stays null if the body is not valid JSON or has no "uname", and the code below
                // then falls back to a locally generated name.
                String uname = null;
                try {
                    JSONObject jsonObject = new JSONObject(response.data);
                    uname = jsonObject.getString("uname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(uname)) {
                    SdkConfig.setRandomUserName(uname);
                } else {
                    // The name is always replaced here, even if one was stored, while an existing
                    // stored password is kept.
                    SdkConfig.setRandomUserName(RandomGenerator.randomName());
                }
                if (TextUtils.isEmpty(SdkConfig.getRandomUserPwd())) {
                    SdkConfig.setRandomUserPwd(RandomGenerator.randomPassword());
                }
                // The fields show what SdkConfig now holds, so reopening the page shows this same
                // pair.
                userEt.setText(SdkConfig.getRandomUserName());
                userEt.setSelection(userEt.getText().length());

                pwdEt.setText(SdkConfig.getRandomUserPwd());
                pwdEt.setSelection(pwdEt.getText().length());
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // initContent only calls this method when no name is stored, so on that path this
                // normally creates a local name instead of leaving the field blank.
                if (TextUtils.isEmpty(SdkConfig.getRandomUserName())) {
                    SdkConfig.setRandomUserName(RandomGenerator.randomName());
                }
                if (TextUtils.isEmpty(SdkConfig.getRandomUserPwd())) {
                    SdkConfig.setRandomUserPwd(RandomGenerator.randomPassword());
                }
                userEt.setText(SdkConfig.getRandomUserName());
                userEt.setSelection(userEt.getText().length());

                pwdEt.setText(SdkConfig.getRandomUserPwd());
                pwdEt.setSelection(pwdEt.getText().length());
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void registerAccount() {
        // Each of onSuccess and onError hides the loading view again before doing anything else.
        showLoading();
        // Uses the trimmed values captured by the register button; the request carries only the
        // returned string as "uinfo".
        String encodeAccountStr = LoginManager.encryptAccountCredentials(username, password);
        AccountRegisterRequest request = new AccountRegisterRequest(encodeAccountStr);
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(final ApiResponse response) {
                hideLoading();
                // username is never empty here because the register button rejects empty input, so
                // this clears the stored name exactly when it was the one registered. For example,
                // stored "abc123" and registered "abc123" clears it, so the next initContent
                // fetches a new name; registering "bob" keeps "abc123" for later.
                if ((!TextUtils.isEmpty(username) || !TextUtils.isEmpty(SdkConfig.getRandomUserName()))
                        && username.equals(SdkConfig.getRandomUserName())) {
                    SdkConfig.setRandomUserName("");
                }
                // Same rule for the password: a stored generated password is cleared only when the
                // registered password equals it.
                if ((!TextUtils.isEmpty(password) || !TextUtils.isEmpty(SdkConfig.getRandomUserPwd()))
                        && password.equals(SdkConfig.getRandomUserPwd())) {
                    SdkConfig.setRandomUserPwd("");
                }
                //注册成功显示注册成功弹窗
                showConfirmDialog(new ConfirmDialog.FinishCallback() {
                    @Override
                    public void onFinish() {
                        // Runs only after the confirm dialog finishes; it passes the raw response
                        // data and the plain password, using the same code 3 that the error path
                        // passes to handleLoginError.
                        container.getCallback().handleLoginResult(3
                                , response.data, password);
                    }
                });
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                hideLoading();
                // Only the first ApiException in auto mode clears both fields and switches to
                // manual mode, so later failures go to the container. Any other exception shows a
                // network toast and leaves the mode and the fields unchanged. SdkConfig still
                // holds the generated pair after the fields are cleared.
                if (autoRegisterMode) {//自动注册模式下错误回调处理
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        if (!TextUtils.isEmpty(apiException.getMsg())) {
                            ToastUtil.show(activity, apiException.getMsg());
                        } else {
                            ToastUtil.show(activity, "一键注册失败, 请手动输入您的帐号哟。");
                        }
                        userEt.getText().clear();
                        pwdEt.getText().clear();
                        autoRegisterMode = false;
                    } else {
                        ToastUtil.show(activity, "网络发生异常，请重试！");
                    }
                } else {//手动注册模式时回调到LoginPageDialog处理
                    container.getCallback().handleLoginError(3, e);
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

    public RegisterAccountView(LoginPageDialog container, Activity activity) {
        super(container, activity);
    }

    @Override
    public void initContent() {
        // Loads the stored agreement state before the checkbox is set to it further down.
        agreeChecked = isAgreed();
        // The username field uses the URI text variation instead of plain text.
        userEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // Clears both fields before the stored or fetched pair is written in at the end of this
        // method.
        userEt.getText().clear();
        pwdEt.getText().clear();
        // The close area starts hidden; its click handler, if it is ever shown, calls
        // onLoadingDone.
        closeRl.setVisibility(View.GONE);
        closeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadingDone();
            }
        });
        serviceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismisses any open service dialog before making a new one, so repeated taps
                    // leave only one showing.
                    if (serviceDialog != null && serviceDialog.isShowing() == true) {
                        serviceDialog.dismiss();
                    }
                    serviceDialog = null;
                    serviceDialog = new ServiceDialog(activity);
                    //判断设备方向
                    int orientation = android.content.res.Resources.getSystem().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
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
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
        agreeTv.setText(agreementText);

        // Either choice in the privacy dialog updates the field, the stored flag and the checkbox;
        // if the checkbox state really changes, setChecked also fires the change listener below,
        // which posts the bus event.
        dialogListener = new PrivacyPolicyDialog.PrivacyCallback() {
            @Override
            public void onDecline() {//拒绝
                agreeChecked = false;
                setAgreed(agreeChecked);
                agreeCheckbox.setChecked(agreeChecked);
            }

            @Override
            public void onAccept() {//同意并继续
                agreeChecked = true;
                setAgreed(agreeChecked);
                agreeCheckbox.setChecked(agreeChecked);
            }
        };

        userEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userImg.setImageResource(ResourceUtil.getDrawableId("wd_people_select", context));
                } else {
                    userImg.setImageResource(ResourceUtil.getDrawableId("wd_people", context));
                }
            }
        });
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdImg.setImageResource(ResourceUtil.getDrawableId("wd_pwd_select", context));
                } else {
                    pwdImg.setImageResource(ResourceUtil.getDrawableId("wd_pwd", context));
                }
            }
        });

        // Starts masked with the closed-eye icon, overriding the field's initial true.
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        pwdEyesIbtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close", context));
        pwdEyesIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then applies the matching input type and icon: false masks the
                // text, true shows it.
                if (passwordVisible) {
                    passwordVisible = false;
                } else {
                    passwordVisible = true;
                }
                if (passwordVisible == false) {
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEyesIbtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_close", context));
                } else {
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEyesIbtn.setImageResource(ResourceUtil.getDrawableId("wd_eyes_open", context));
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                pwdEt.setSelection(pwdEt.getText().length());
            }
        });
        // Set before the listener is attached, so restoring the saved state neither calls
        // setAgreed again nor posts a bus event.
        agreeCheckbox.setChecked(agreeChecked);
        agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreeChecked = true;
                } else {
                    agreeChecked = false;
                }
                setAgreed(isChecked);

                Map<String, Object> params = new HashMap<>();
                // Reports the new state as "select" or "none" under the "action_privacypolicy"
                // event.
                params.put("classfield", isChecked ? "select" : "none");
                Bus.getDefault().post(NamedParams.of("action_privacypolicy", params));
            }
        });
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected.
                username = userEt.getText().toString().trim();
                password = pwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    showToast("请输入您的用户名！");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入您的密码！");
                    return;
                }
                validateAgreement();
            }
        });
        phoneRegBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh phone registration panel on every click and hands its laid-out
                // page to the container.
                container.switchToPage(new PhoneRegisterPanel(container, activity).initLayout());
            }
        });
        accountLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.switchToLoginView();
            }
        });
        // Reuses a stored generated name together with the stored password; only when no name is
        // stored does it ask the server, and the fields stay empty until that reply arrives.
        if (TextUtils.isEmpty(SdkConfig.getRandomUserName())) {
            fetchRandomUsername();
        } else {
            userEt.setText(SdkConfig.getRandomUserName());
            userEt.setSelection(userEt.getText().length());

            pwdEt.setText(SdkConfig.getRandomUserPwd());
            pwdEt.setSelection(pwdEt.getText().length());
        }
        // Every initContent call returns the page to one-click mode, even after an earlier failure
        // switched it to manual.
        autoRegisterMode = true;
    }

    @Override
    public RegisterAccountView release() {
        // Releases the account popup before the base class releases the page.
        if (accountPopup != null) {
            accountPopup.release();
        }
        accountPopup = null;
        return super.release();
    }

    @Override
    public View createContentView() {
        // Inflated without a parent; every view id is looked up by resource name at run time.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_reg_view", context), null);
        regBtn = view.findViewById(ResourceUtil.getViewId("reg_btn", context));
        phoneRegBtn = view.findViewById(ResourceUtil.getViewId("phone_reg_btn", context));
        accountLoginBtn = view.findViewById(ResourceUtil.getViewId("account_login_btn", context));
        userImg = view.findViewById(ResourceUtil.getViewId("user_img", context));
        pwdImg = view.findViewById(ResourceUtil.getViewId("pwd_img", context));
        userEt = view.findViewById(ResourceUtil.getViewId("user_et", context));
        pwdEt = view.findViewById(ResourceUtil.getViewId("pwd_et", context));
        closeRl = view.findViewById(ResourceUtil.getViewId("close_rl", context));
        serviceRl = view.findViewById(ResourceUtil.getViewId("service_rl", activity));
        agreeCheckbox = view.findViewById(ResourceUtil.getViewId("agree_checkbox", context));
        agreeTv = view.findViewById(ResourceUtil.getViewId("agree_tv", context));
        pwdEyesIbtn = view.findViewById(ResourceUtil.getViewId("pwd_eyes_ibtn", context));
        return view;
    }

    //注册成功显示确认弹窗
    private void showConfirmDialog(ConfirmDialog.FinishCallback callback) {
        // Only one confirm dialog is kept; a showing one is dismissed before it is replaced.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
        // The dialog gets the same username and password that were just sent, plus the callback
        // that runs once it finishes.
        confirmDialog = new ConfirmDialog(activity, username, password, callback);
        confirmDialog.setEnterAnimation(new FadeSlideUpAnimation())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }

}
