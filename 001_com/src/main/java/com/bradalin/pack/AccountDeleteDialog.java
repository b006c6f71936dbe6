/*
 * Runs a two-page account deletion flow in a dialog: a notice page where the user must tick an
 * agreement box before continuing, then an apply page that collects an SMS code, a name and an ID
 * card number. createView inflates the layout and caches the widgets, and setupViews sizes the
 * window, shows the masked phone and wires the clicks. The click handlers then call
 * sendVerificationCode or, after a confirm prompt, submitLogoffApply. The applying flag tracks
 * which page is showing and decides what back does, and most steps also post named tracking events
 * on the Bus.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.view.EditText.ClearEditText;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountDeleteDialog extends BaseDialog<AccountDeleteDialog> {

    /**
     * Used both as the SMS request's send type and as the send_type value in every code-related
     * tracking event, so the events and the request stay in step.
     */
    private static final String ACCOUNT_DELETE_TYPE = "account_delete";
    private final Activity activity;
    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private RelativeLayout closeLayout;
    private TextView titleView;
    private LinearLayout noticeContainer;
    private LinearLayout applyContainer;
    private CheckBox agreementCheckBox;
    private Button continueButton;
    private TextView phoneValueView;
    private ClearEditText codeInput;
    private Button codeButton;
    private ClearEditText nameInput;
    private ClearEditText idCardInput;
    private Button submitButton;
    private CountDownTimer countDownTimer;
    /**
     * Trimmed bound mobile number, read once in setupViews; it is empty when none is bound, which
     * makes the code button refuse to send.
     */
    private String phone;
    /**
     * True while the apply page is shown; only showApplyPage and showNoticePage change it.
     */
    private boolean applying = false;
    /**
     * Posts the countdown's button updates onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AccountDeleteDialog(Activity activity) {
        super(activity, false);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        // Stops a running countdown first so its callbacks stop relabelling the button once the
        // dialog is gone.
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // On the apply page, back returns to the notice page instead of closing; typed input is
        // kept because the apply container is only hidden.
        if (applying) {
            showNoticePage();
        } else {
            dismiss();
        }
    }

    private String getUserPhone() {
        // Null or empty both become the empty string, so the later isEmpty checks and maskPhone
        // have a single case to handle.
        String phone = SdkConfig.getMobile();
        return TextUtils.isEmpty(phone) ? "" : phone.trim();
    }

    /**
     * Each listener is set only if its view was found in the layout, so a layout lacking a view
     * just loses that action.
     */
    private void bindClicks() {
        if (closeLayout != null) {
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDeleteDialog.this.dismiss();
                }
            });
        }

        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDeleteDialog.this.showNoticePage();
                }
            });
        }

        if (agreementCheckBox != null) {
            agreementCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDeleteDialog.this.refreshContinueState();
                }
            });
        }

        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This re-checks the box even though refreshContinueState already disables the
                    // button while it is unchecked.
                    if (!AccountDeleteDialog.this.agreementCheckBox.isChecked()) {
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("hoolai_id", SdkConfig.getUserId());
                    // Logs that the user moved on to the application form before the page switch.
                    Bus.getDefault().post(NamedParams.of("logoff_apply", params));
                    AccountDeleteDialog.this.showApplyPage();
                }
            });
        }

        if (codeButton != null) {
            codeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no bound phone no code can be sent, so this check runs before the
                    // repeat-click guard.
                    if (TextUtils.isEmpty(AccountDeleteDialog.this.phone)) {
                        ToastUtil.show(AccountDeleteDialog.this.context, "未绑定手机号");
                        return;
                    }
                    // ClickGuard limits repeated presses on this view; a rejected press only shows
                    // a toast.
                    if (!ClickGuard.isAllowed(v)) {
                        ToastUtil.show(AccountDeleteDialog.this.context, "请勿重复点击!");
                        return;
                    }
                    AccountDeleteDialog.this.sendVerificationCode();
                }
            });
        }

        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing input counts as an empty string, which then fails the matching
                    // check below.
                    final String code = AccountDeleteDialog.this.codeInput == null ? "" : AccountDeleteDialog.this.codeInput.getText().toString().trim();
                    final String name = AccountDeleteDialog.this.nameInput == null ? "" : AccountDeleteDialog.this.nameInput.getText().toString().trim();
                    final String idCard = AccountDeleteDialog.this.idCardInput == null ? "" : AccountDeleteDialog.this.idCardInput.getText().toString().trim();
                    // Checks run in a fixed order (code, name, ID present, ID format) and the
                    // first failure shows its toast and stops; the repeat-click guard comes last,
                    // so only a fully valid form reaches it.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(AccountDeleteDialog.this.context, "请输入验证码！");
                        return;
                    }
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.show(AccountDeleteDialog.this.context, "请输入姓名！");
                        return;
                    }
                    if (TextUtils.isEmpty(idCard)) {
                        ToastUtil.show(AccountDeleteDialog.this.context, "请输入身份证号码！");
                        return;
                    }
                    // IdCardUtils.isValid is reached only once the field is known to be non-empty.
                    if (!IdCardUtils.isValid(idCard)) {
                        ToastUtil.show(AccountDeleteDialog.this.context, "身份证号码格式错误，请检查后重新输入！");
                        return;
                    }
                    if (!ClickGuard.isAllowed(v)) {
                        ToastUtil.show(AccountDeleteDialog.this.context, "请勿重复点击!");
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("hoolai_id", SdkConfig.getUserId());
                    Bus.getDefault().post(NamedParams.of("submit_logoff_apply", params));
                    // The request is sent only from onConfirm; cancelling just logs the event and
                    // leaves the form as filled in.
                    ToastUtil.showDialog(AccountDeleteDialog.this.context, false, "确定注销账号吗?", "取消", "确认", new ConfirmCallbacks.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            Map<String, Object> params = new HashMap<>();
                            params.put("hoolai_id", SdkConfig.getUserId());
                            Bus.getDefault().post(NamedParams.of("cancel_logoff_apply", params));
                        }

                        @Override
                        public void onConfirm() {
                            Map<String, Object> params = new HashMap<>();
                            params.put("hoolai_id", SdkConfig.getUserId());
                            Bus.getDefault().post(NamedParams.of("confirm_logoff_apply", params));
                            AccountDeleteDialog.this.submitLogoffApply(code, name, idCard);
                        }
                    });
                }
            });
        }
    }

    /**
     * Logs the attempt, then asks for an SMS code to the stored phone with the current access
     * token; the countdown starts only on success, so a failure leaves the button ready to retry.
     */
    private void sendVerificationCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("send_type", ACCOUNT_DELETE_TYPE);
        Bus.getDefault().post(NamedParams.of("action_sendphonecode", params));
        SendCodeRequest request = new SendCodeRequest(ACCOUNT_DELETE_TYPE, phone, SdkConfig.getAccessToken());
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                Map<String, Object> params = new HashMap<>();
                params.put("send_type", ACCOUNT_DELETE_TYPE);
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_success", params));
                // The server's own msg is shown as the success toast.
                ToastUtil.show(AccountDeleteDialog.this.context, response.msg);
                AccountDeleteDialog.this.startCountDown();
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // Server errors show the server's message and any other failure shows a generic
                // network toast; in both cases the error message is logged.
                if (error instanceof ApiException) {
                    ToastUtil.show(AccountDeleteDialog.this.context, ((ApiException) error).getMsg());
                } else {
                    ToastUtil.show(AccountDeleteDialog.this.context, "网络异常，发送失败，请重试！");
                }
                Map<String, Object> params = new HashMap<>();
                params.put("send_type", ACCOUNT_DELETE_TYPE);
                params.put("classfield", error.getMessage());
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_failed", params));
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
     * Locks the code button for 60 seconds, relabelling it each second, and restores it when the
     * time runs out.
     */
    private void startCountDown() {
        if (codeButton == null) {
            return;
        }
        // The previous timer is cancelled so two timers never race to relabel the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60000 ms in total with 1000 ms ticks; the label uses integer division, so a tick with
        // 59400 ms left shows 59.
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                AccountDeleteDialog.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccountDeleteDialog.this.codeButton.setText(String.valueOf(millisUntilFinished / 1000L) + "秒后重发");
                    }
                });
            }

            @Override
            public void onFinish() {
                AccountDeleteDialog.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccountDeleteDialog.this.codeButton.setClickable(true);
                        // If the drawable or color lookup throws, a fixed text color is used
                        // instead and the background stays transparent as set when the countdown
                        // began.
                        try {
                            AccountDeleteDialog.this.codeButton.setBackgroundResource(ResourceUtil.getDrawableId("wd_fw_btn_bg_tran", AccountDeleteDialog.this.context));
                            AccountDeleteDialog.this.codeButton.setTextColor(AccountDeleteDialog.this.context.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", AccountDeleteDialog.this.context)));
                        } catch (Exception e) {
                            AccountDeleteDialog.this.codeButton.setTextColor(Color.parseColor("#0B57B7"));
                        }
                        AccountDeleteDialog.this.codeButton.setText("获取验证码");
                        AccountDeleteDialog.this.codeButton.setTextSize(14.0F);
                    }
                });
            }
        };
        // setClickable(false) is what blocks repeat sends until onFinish makes the button
        // clickable again.
        codeButton.setBackgroundColor(Color.TRANSPARENT);
        codeButton.setClickable(false);
        codeButton.setTextColor(Color.parseColor("#4C8BF5"));
        codeButton.setTextSize(14.0F);
        countDownTimer.start();
    }

    /**
     * Swaps to the application form: the notice is hidden, the form is shown, and the close button
     * is replaced by a back button that returns to the notice.
     */
    private void showApplyPage() {
        applying = true;
        if (titleView != null) {
            titleView.setText("账号注销申请");
        }
        if (noticeContainer != null) {
            noticeContainer.setVisibility(View.GONE);
        }
        if (applyContainer != null) {
            applyContainer.setVisibility(View.VISIBLE);
        }
        if (backLayout != null) {
            backLayout.setVisibility(View.VISIBLE);
        }
        if (closeLayout != null) {
            closeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unchecked means continueButton disabled at half opacity, checked means full opacity.
     */
    private void refreshContinueState() {
        // A missing checkbox counts as unchecked, which keeps continue disabled.
        boolean checked = agreementCheckBox != null && agreementCheckBox.isChecked();
        if (continueButton != null) {
            continueButton.setEnabled(checked);
            continueButton.setClickable(checked);
            // The background is reset on every call; only alpha and the enabled state differ
            // between the two cases.
            continueButton.setBackgroundResource(ResourceUtil.getDrawableId("wd_confirm_btn", context));
            continueButton.setAlpha(checked ? 1.0F : 0.5F);
        }
    }

    /**
     * Reverse of showApplyPage, and also the starting page that setupViews selects.
     */
    private void showNoticePage() {
        applying = false;
        if (noticeContainer != null) {
            noticeContainer.setVisibility(View.VISIBLE);
        }
        if (applyContainer != null) {
            applyContainer.setVisibility(View.GONE);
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
        // Layout and view ids are looked up by name through ResourceUtil; a view not found leaves
        // its field null, and later methods check for that.
        View contentView = LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId("wd_delete_account_dialog", this.context), null);
        headerLayout = contentView.findViewById(ResourceUtil.getViewId("header_rl", this.context));
        backLayout = contentView.findViewById(ResourceUtil.getViewId("back_rl", this.context));
        closeLayout = contentView.findViewById(ResourceUtil.getViewId("close_rl", this.context));
        titleView = contentView.findViewById(ResourceUtil.getViewId("title_tv", this.context));
        noticeContainer = contentView.findViewById(ResourceUtil.getViewId("notice_page_container", this.context));
        applyContainer = contentView.findViewById(ResourceUtil.getViewId("apply_page_container", this.context));
        agreementCheckBox = contentView.findViewById(ResourceUtil.getViewId("agreement_checkbox", this.context));
        continueButton = contentView.findViewById(ResourceUtil.getViewId("continue_btn", this.context));
        phoneValueView = contentView.findViewById(ResourceUtil.getViewId("tv_delete_phone_value", this.context));
        codeInput = contentView.findViewById(ResourceUtil.getViewId("code_et", this.context));
        codeButton = contentView.findViewById(ResourceUtil.getViewId("code_btn", this.context));
        nameInput = contentView.findViewById(ResourceUtil.getViewId("name_et", this.context));
        idCardInput = contentView.findViewById(ResourceUtil.getViewId("id_card_et", this.context));
        submitButton = contentView.findViewById(ResourceUtil.getViewId("submit_btn", this.context));
        // Logs that the deletion dialog was opened, once per view creation.
        Map<String, Object> params = new HashMap<>();
        params.put("hoolai_id", SdkConfig.getUserId());
        Bus.getDefault().post(NamedParams.of("logoff", params));
        return contentView;
    }

    @Override
    public void setupViews() {
        // Lets a tap outside the window close the dialog.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        Point outSize = new Point();
        display.getSize(outSize);
        // Landscape: half the screen width, pinned to the right; a 1920 px wide screen gives a
        // 960 px panel. Portrait: 65% of the screen height, pinned to the bottom.
        int orientation = Resources.getSystem().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) (outSize.x * 0.5F);
            params.gravity = Gravity.RIGHT;
        } else {
            // Portrait sets only the height and landscape only the width; the other dimension
            // keeps the window's existing value.
            params.height = (int) (outSize.y * 0.65F);
            params.gravity = Gravity.BOTTOM;
        }
        // Dims the activity behind the dialog by half.
        params.dimAmount = 0.5F;
        this.getWindow().setAttributes(params);
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
        // The phone is read before bindClicks so the code button handler sees it; the notice page
        // and the continue state are set last, so the dialog opens on the notice page with
        // continue disabled unless the box starts checked.
        phone = getUserPhone();
        if (phoneValueView != null) {
            phoneValueView.setText(maskPhone(phone));
        }
        bindClicks();
        showNoticePage();
        refreshContinueState();
    }

    /**
     * Locks the submit button for the request; onFinished makes it clickable again.
     */
    private void submitLogoffApply(String code, String name, String idCard) {
        if (submitButton != null) {
            submitButton.setClickable(false);
        }
        DeleteAccountRequest request = new DeleteAccountRequest(code, name, idCard, SdkConfig.getAccessToken());
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                Map<String, Object> params = new HashMap<>();
                params.put("hoolai_id", SdkConfig.getUserId());
                Bus.getDefault().post(NamedParams.of("logoff_apply_success", params));
                ToastUtil.show(AccountDeleteDialog.this.context, "注销申请提交成功");
                // On success the user is told, a LogoutEvent is posted on the Bus, and the dialog
                // closes, which also cancels any running countdown.
                Bus.getDefault().post(new LogoutEvent());
                AccountDeleteDialog.this.dismiss();
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // As with the code request, server errors show their own message, other failures a
                // generic toast, and the error message is logged.
                if (error instanceof ApiException) {
                    ToastUtil.show(AccountDeleteDialog.this.context, ((ApiException) error).getMsg());
                } else {
                    ToastUtil.show(AccountDeleteDialog.this.context, "网络异常，请重试！");
                }
                Map<String, Object> params = new HashMap<>();
                params.put("hoolai_id", SdkConfig.getUserId());
                params.put("classfield", error.getMessage());
                Bus.getDefault().post(NamedParams.of("logoff_apply_failed", params));
            }

            @Override
            public void onFinished() {
                if (AccountDeleteDialog.this.submitButton != null) {
                    AccountDeleteDialog.this.submitButton.setClickable(true);
                }
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }
        });
    }

    private void saveAccessToken(ApiResponse response) {
        if (response == null || TextUtils.isEmpty(response.data)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(response.data);
            if (data.has("access_token")) {
                SdkConfig.setAccessToken(data.optString("access_token"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hides the middle four digits of an 11-digit phone number.
    private String maskPhone(String phone) {
        // Empty input shows a not-bound label and strings shorter than 7 are returned as is;
        // longer ones are masked only where 3, 4 and 4 digits line up, so 13812345678 becomes
        // 138****5678 while a 10-digit string finds no match and is unchanged.
        if (TextUtils.isEmpty(phone)) {
            return "未绑定";
        }
        if (phone.length() < 7) {
            return phone;
        }
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }
}
