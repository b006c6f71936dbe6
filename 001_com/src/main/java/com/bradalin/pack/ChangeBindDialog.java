/*
 * Runs a two-page dialog that moves an account's bound phone to a new number. The verify page
 * shows the stored number masked, sends a code to it and checks that code with a
 * MobileVerifyRequest. Only a successful check switches to the change page. The change page
 * validates a new number, name and ID card, sends a code to the new number and submits a
 * ConfirmChangeBindRequest, which on success saves the number and closes the dialog. Each step
 * posts a named event on the default Bus. Each code button owns a SendCodeTimer, held in
 * verifyTimer or changeTimer, and dismiss cancels both.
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
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.view.EditText.ClearEditText;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeBindDialog extends BaseDialog<ChangeBindDialog> {
    /**
     * Action for codes sent to and checked against the stored number; codes for the typed new
     * number use CHANGE_BIND_ACTION instead.
     */
    private static final String BIND_CONFIRM_ACTION = "bind_confirm";
    private static final String CHANGE_BIND_ACTION = "change_bind";

    private RelativeLayout closeLayout;
    private RelativeLayout backLayout;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private LinearLayout verifyPageContainer;
    private LinearLayout changePageContainer;
    private TextView bindPhoneText;
    private ClearEditText verifyCodeEdit;
    private Button verifyCodeButton;
    private Button verifySubmitButton;
    private ClearEditText changePhoneEdit;
    private ClearEditText changeNameEdit;
    private ClearEditText changeIdCardEdit;
    private ClearEditText changeCodeEdit;
    private Button changeCodeButton;
    private Button changeSubmitButton;
    private final Activity activity;
    /**
     * True while the change page is visible; onBackPressed reads it to step back to the verify
     * page instead of closing.
     */
    private boolean changePageShown = false;
    /**
     * Bound number set by loadPhone in setupViews, and never null after that; an empty value means
     * no number is bound.
     */
    private String phone;
    /**
     * Handler on the main looper, package-visible because SendCodeTimer posts its tick and finish
     * updates through it, so button changes run on the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Countdown for the verify-page code button; changeTimer is the one for the change-page
     * button. startCodeTimer replaces each one and cancels the old one.
     */
    private CountDownTimer verifyTimer;
    private CountDownTimer changeTimer;

    public ChangeBindDialog(Activity activity) {
        super(activity, false);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        // Timers are cancelled before closing so no further tick or finish callback fires for
        // buttons of a closed dialog. Any exception is printed and closing still goes ahead.
        try {
            if (verifyTimer != null) {
                verifyTimer.cancel();
            }
            if (changeTimer != null) {
                changeTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // From the change page, back returns to the verify page, and reaching the change page
        // again needs a fresh successful verify, since only submitChangeBind's success shows it.
        if (changePageShown) {
            showVerifyPage();
            return;
        }
        dismiss();
    }

    /**
     * Shows the masked number and makes both verify-page buttons clickable only when a number is
     * bound. It must run after bindListeners, because setting a click listener makes a view
     * clickable again and would undo a false set here.
     */
    private void refreshPhoneText() {
        if (bindPhoneText != null) {
            bindPhoneText.setText(maskPhone(phone));
        }
        boolean enable = !TextUtils.isEmpty(phone);
        if (verifyCodeButton != null) {
            verifyCodeButton.setClickable(enable);
        }
        if (verifySubmitButton != null) {
            verifySubmitButton.setClickable(enable);
        }
    }

    /**
     * Checks the code sent to the bound number, sending the stored user name, number, code and the
     * bind_confirm action. The submit button is unclickable while the request runs, and onFinished
     * restores it whatever the outcome.
     */
    private void submitChangeBind(final String verifyCode) {
        Map<String, Object> params = new HashMap<>();
        String hoolaiId = SdkConfig.getUserId();
        params.put("hoolai_id", hoolaiId);
        Bus.getDefault().post(NamedParams.of("submit_change_bind", params));
        setButtonEnabled(verifySubmitButton, false);
        MobileVerifyRequest verifyRequest = new MobileVerifyRequest(
                SdkConfig.getUname(),
                phone,
                verifyCode,
                BIND_CONFIRM_ACTION);
        HttpClient.getInstance().send(verifyRequest, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse resp) {
                Map<String, Object> successData = new HashMap<>();
                String hoolaiIdSuccess = SdkConfig.getUserId();
                successData.put("hoolai_id", hoolaiIdSuccess);
                Bus.getDefault().post(NamedParams.of("submit_change_bind_success", successData));
                // Only a successful verify reaches the change page.
                showChangePage();
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                if (e instanceof ApiException) {
                    // An ApiException shows the server's message; any other error shows a generic
                    // network toast.
                    ToastUtil.show(context, ((ApiException) e).getMsg());
                } else {
                    ToastUtil.show(context, "网络异常，请重试！");
                }
                Map<String, Object> failedData = new HashMap<>();
                String hoolaiIdFailed = SdkConfig.getUserId();
                failedData.put("hoolai_id", hoolaiIdFailed);
                // The failure event carries the throwable's message, which can be null.
                failedData.put("classfield", e.getMessage());
                Bus.getDefault().post(NamedParams.of("submit_change_bind_failed", failedData));
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cause) {
            }

            @Override
            public void onFinished() {
                setButtonEnabled(verifySubmitButton, true);
            }
        });
    }

    /**
     * Runs on every setupViews. setOnClickListener replaces any earlier listener, so repeated shows do
     * not stack handlers.
     */
    private void bindListeners() {
        if (closeLayout != null) {
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVerifyPage();
                }
            });
        }
        if (verifyCodeButton != null) {
            verifyCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard is checked first, so every click here goes through it, even when
                    // no number is bound.
                    if (!ClickGuard.isAllowed(v)) {
                        ToastUtil.show(context, "请勿重复点击!");
                        return;
                    }
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(context, "未绑定手机号");
                    } else {
                        // The code goes to the stored number, and true makes the countdown go into
                        // verifyTimer.
                        sendPhoneCode(phone, BIND_CONFIRM_ACTION, verifyCodeButton, true);
                    }
                }
            });
        }
        if (verifySubmitButton != null) {
            verifySubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(context, "未绑定手机号");
                        return;
                    }
                    // A missing edit counts as an empty code.
                    String code = verifyCodeEdit == null ? "" : verifyCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(context, "请输入验证码！");
                    } else if (!ClickGuard.isAllowed(v)) {
                        ToastUtil.show(context, "请勿重复点击!");
                    } else {
                        submitChangeBind(code);
                    }
                }
            });
        }
        if (changeCodeButton != null) {
            changeCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneInput = changePhoneEdit == null ? "" : changePhoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneInput)) {
                        ToastUtil.show(context, "请输入您的手机号！");
                    } else if (!isValidPhone(phoneInput)) {
                        ToastUtil.show(context, "您输入的手机号格式有误，请重新输入！");
                    } else if (!ClickGuard.isAllowed(v)) {
                        ToastUtil.show(context, "请勿重复点击!");
                    } else {
                        // The code goes to the typed number rather than the stored one, and false
                        // puts the countdown into changeTimer.
                        sendPhoneCode(phoneInput, CHANGE_BIND_ACTION, changeCodeButton, false);
                    }
                }
            });
        }
        if (changeSubmitButton != null) {
            changeSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneInput = changePhoneEdit == null ? "" : changePhoneEdit.getText().toString().trim();
                    String nameInput = changeNameEdit == null ? "" : changeNameEdit.getText().toString().trim();
                    String idCardInput = changeIdCardEdit == null ? "" : changeIdCardEdit.getText().toString().trim();
                    String codeInput = changeCodeEdit == null ? "" : changeCodeEdit.getText().toString().trim();
                    // Checks run in this order, and the first failure shows its toast and stops:
                    // empty phone, phone format, name, empty ID card, ID card format by
                    // IdCardUtils, code, then the click guard.
                    if (TextUtils.isEmpty(phoneInput)) {
                        ToastUtil.show(context, "请输入您的手机号！");
                    } else if (!isValidPhone(phoneInput)) {
                        ToastUtil.show(context, "您输入的手机号格式有误，请重新输入！");
                    } else if (TextUtils.isEmpty(nameInput)) {
                        ToastUtil.show(context, "请输入姓名！");
                    } else if (TextUtils.isEmpty(idCardInput)) {
                        ToastUtil.show(context, "请输入身份证号码！");
                    } else if (!IdCardUtils.isValid(idCardInput)) {
                        ToastUtil.show(context, "身份证号码格式错误，请检查后重新输入！");
                    } else if (TextUtils.isEmpty(codeInput)) {
                        ToastUtil.show(context, "请输入验证码！");
                    } else if (!ClickGuard.isAllowed(v)) {
                        ToastUtil.show(context, "请勿重复点击!");
                    } else {
                        confirmChangeBind(phoneInput, nameInput, idCardInput, codeInput);
                    }
                }
            });
        }
    }

    /**
     * Value read through getMobile, trimmed. Null or empty becomes "". confirmChangeBind writes
     * the new phone back through setMobile.
     */
    private String loadPhone() {
        String phone = SdkConfig.getMobile();
        return TextUtils.isEmpty(phone) ? "" : phone.trim();
    }

    /**
     * Swaps to the change page, and the header shows the back control in place of the close
     * control.
     */
    private void showChangePage() {
        changePageShown = true;
        if (verifyPageContainer != null) {
            verifyPageContainer.setVisibility(View.GONE);
        }
        if (changePageContainer != null) {
            changePageContainer.setVisibility(View.VISIBLE);
        }
        if (backLayout != null) {
            backLayout.setVisibility(View.VISIBLE);
        }
        if (closeLayout != null) {
            closeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inverse of showChangePage. setupViews calls it, so every setup starts on the verify page
     * with close visible.
     */
    private void showVerifyPage() {
        changePageShown = false;
        if (verifyPageContainer != null) {
            verifyPageContainer.setVisibility(View.VISIBLE);
        }
        if (changePageContainer != null) {
            changePageContainer.setVisibility(View.GONE);
        }
        if (backLayout != null) {
            backLayout.setVisibility(View.GONE);
        }
        if (closeLayout != null) {
            closeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createView() {
        // Layout and view ids are looked up by name through ResourceUtil. findViewById returns
        // null for an id absent from the layout, which is why every later use of these fields is
        // null-checked.
        int layoutId = ResourceUtil.getLayoutId("wd_change_bind_dialog", context);
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        headerLayout = rootView.findViewById(ResourceUtil.getViewId("header_rl", context));
        backLayout = rootView.findViewById(ResourceUtil.getViewId("back_rl", context));
        closeLayout = rootView.findViewById(ResourceUtil.getViewId("close_rl", context));
        titleText = rootView.findViewById(ResourceUtil.getViewId("title_tv", context));
        verifyPageContainer = rootView.findViewById(ResourceUtil.getViewId("verify_page_container", context));
        changePageContainer = rootView.findViewById(ResourceUtil.getViewId("change_page_container", context));
        bindPhoneText = rootView.findViewById(ResourceUtil.getViewId("tv_bind_phone_value", context));
        verifyCodeEdit = rootView.findViewById(ResourceUtil.getViewId("verify_code_et", context));
        verifyCodeButton = rootView.findViewById(ResourceUtil.getViewId("verify_code_btn", context));
        verifySubmitButton = rootView.findViewById(ResourceUtil.getViewId("verify_submit_btn", context));
        changePhoneEdit = rootView.findViewById(ResourceUtil.getViewId("change_phone_et", context));
        changeNameEdit = rootView.findViewById(ResourceUtil.getViewId("change_name_et", context));
        changeIdCardEdit = rootView.findViewById(ResourceUtil.getViewId("change_id_card_et", context));
        changeCodeEdit = rootView.findViewById(ResourceUtil.getViewId("change_code_et", context));
        changeCodeButton = rootView.findViewById(ResourceUtil.getViewId("change_code_btn", context));
        changeSubmitButton = rootView.findViewById(ResourceUtil.getViewId("change_submit_btn", context));
        Map<String, Object> showParams = new HashMap<>();
        String hoolaiId = SdkConfig.getUserId();
        showParams.put("hoolai_id", hoolaiId);
        // The show event with the user id is posted each time the view is created.
        Bus.getDefault().post(NamedParams.of("show_change_bind", showParams));
        return rootView;
    }

    @Override
    public void setupViews() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Landscape takes half the display width docked right, and portrait takes 65% of the
        // height docked to the bottom. For example, a 1080x2400 portrait display gives a window
        // 1560 pixels tall. The other dimension keeps whatever the window attributes already held.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        // Orientation comes from the system-wide configuration, not from the activity's own
        // resources.
        boolean isLandscape = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            params.width = (int) (size.x * 0.5f);
            params.gravity = Gravity.RIGHT;
        } else {
            params.height = (int) (size.y * 0.65f);
            params.gravity = Gravity.BOTTOM;
        }
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
        // The number is reloaded on every setup. Listeners are bound before refreshPhoneText so
        // that its clickability settings are not undone.
        phone = loadPhone();
        bindListeners();
        refreshPhoneText();
        showVerifyPage();
    }

    /**
     * Toggles clickability only; the button's appearance is left unchanged.
     */
    private void setButtonEnabled(Button button, boolean enable) {
        if (button != null) {
            button.setClickable(enable);
        }
    }

    /**
     * Starts a fresh countdown for the button and cancels any earlier timer of the same kind, so
     * two timers never write to one button. The button stays unclickable, with transparent
     * background and blue text, until FinishReset restores it. The flag chooses which field holds
     * the timer.
     */
    private void startCodeTimer(Button button, boolean isVerifyTimer) {
        if (button == null) {
            return;
        }
        CountDownTimer timer = createCodeTimer(button);
        if (isVerifyTimer) {
            if (verifyTimer != null) {
                verifyTimer.cancel();
            }
            verifyTimer = timer;
            verifyTimer.start();
        } else {
            if (changeTimer != null) {
                changeTimer.cancel();
            }
            changeTimer = timer;
            changeTimer.start();
        }
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setClickable(false);
        button.setTextColor(Color.parseColor("#4C8BF5"));
        button.setTextSize(14);
    }

    /**
     * Requests a code for the given number and action, sending the stored access token. On success
     * the server's message is shown and the countdown starts. On failure an error toast and a
     * failure event are posted, and the button stays clickable because no countdown began.
     */
    private void sendPhoneCode(final String phoneNumber, final String type, final Button button, final boolean isVerifyTimer) {
        Map<String, Object> logParams = new HashMap<>();
        logParams.put("send_type", type);
        Bus.getDefault().post(NamedParams.of("action_sendphonecode", logParams));
        SendCodeRequest codeRequest = new SendCodeRequest(type, phoneNumber, SdkConfig.getAccessToken());
        HttpClient.getInstance().send(codeRequest, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse resp) {
                Map<String, Object> successParams = new HashMap<>();
                successParams.put("send_type", type);
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_success", successParams));
                ToastUtil.show(context, resp.msg);
                startCodeTimer(button, isVerifyTimer);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                if (e instanceof ApiException) {
                    ToastUtil.show(context, ((ApiException) e).getMsg());
                } else {
                    ToastUtil.show(context, "网络异常，发送失败，请重试！");
                }
                Map<String, Object> failedParams = new HashMap<>();
                failedParams.put("send_type", type);
                failedParams.put("classfield", e.getMessage());
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_failed", failedParams));
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cause) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Submits the new number, code, name and ID card. The submit button is unclickable until
     * onFinished, which runs for every outcome.
     */
    private void confirmChangeBind(final String phoneNumber, String name, String idCard, String code) {
        Map<String, Object> logParams = new HashMap<>();
        Bus.getDefault().post(NamedParams.of("confirm_change_bind", logParams));
        setButtonEnabled(changeSubmitButton, false);
        ConfirmChangeBindRequest request = new ConfirmChangeBindRequest(phoneNumber, code, name, idCard);
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse resp) {
                // Saving the number before dismissing means the next loadPhone sees the new value.
                // The success event reads the user id only after the refresh call has been made.
                SdkConfig.setMobile(phoneNumber);
                ToastUtil.show(context, "换绑成功！");
                dismiss();
                AccountManager.getInstance().refreshUserInfo();
                Map<String, Object> successParams = new HashMap<>();
                String hoolaiId = SdkConfig.getUserId();
                successParams.put("hoolai_id", hoolaiId);
                Bus.getDefault().post(NamedParams.of("confirm_change_bind_success", successParams));
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                if (e instanceof ApiException) {
                    ToastUtil.show(context, ((ApiException) e).getMsg());
                } else {
                    ToastUtil.show(context, "网络异常，请重试！");
                }
                Map<String, Object> failedParams = new HashMap<>();
                String hoolaiId = SdkConfig.getUserId();
                failedParams.put("hoolai_id", hoolaiId);
                failedParams.put("classfield", e.getMessage());
                Bus.getDefault().post(NamedParams.of("confirm_change_bind_failed", failedParams));
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cause) {
            }

            @Override
            public void onFinished() {
                setButtonEnabled(changeSubmitButton, true);
            }
        });
    }

    /**
     * Parses resp.data as a JSON object and stores access_token when that key is present. A null
     * response or empty data leaves the stored token unchanged, and a parse failure is printed and
     * swallowed.
     */
    private void saveAccessToken(ApiResponse resp) {
        try {
            if (resp == null) return;
            if (TextUtils.isEmpty(resp.data)) {
                return;
            }
            JSONObject data = new JSONObject(resp.data);
            if (data.has("access_token")) {
                String token = data.optString("access_token");
                SdkConfig.setAccessToken(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty input shows the unbound label, and values under 7 characters are returned as is.
     * Otherwise the first run of 11 digits has its middle four replaced, so 12345678901 becomes
     * 123****8901. A value with no 11-digit run, such as 8 digits, comes back unchanged.
     */
    private String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "未绑定";
        }
        if (phone.length() < 7) {
            return phone;
        }
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    private CountDownTimer createCodeTimer(Button button) {
        // 60000 ms with a 1000 ms interval gives a 60-second countdown that ticks about once a
        // second.
        return new SendCodeTimer(this, 60000L, 1000L, button);
    }

    private boolean isValidPhone(String phone) {
        // Accepts exactly 11 characters starting with 1, for example 12345678901. The remaining
        // characters are not inspected.
        return !TextUtils.isEmpty(phone) && phone.length() == 11 && phone.startsWith("1");
    }
}
