/*
 * Shows a modal dialog that binds a phone number to the current account using an SMS code. The
 * static show() builds the dialog, createView() inflates the layout and looks up the views, and
 * setupViews() wires them and sets how the dialog can be cancelled. onClick() sends taps to
 * sendPhoneCode() or confirmBindPhone(), and each of those posts analytics events on the Bus and
 * answers with toasts. A 60-second CountDownTimer locks the code button after a code is sent, and
 * dismiss() stops it.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bradalin.gamesdk.framework.view.EditText.ClearEditText;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

public class  BindPhoneDialog extends BaseDialog<BindPhoneDialog> implements View.OnClickListener{

    /**
     * The activity supplies the resources for the colour and drawable lookups when the timer
     * finishes.
     */
    private Activity activity;
    private RelativeLayout closeLayout;
    private Button codeButton,commitButton;
    private ClearEditText phoneEditText,codeEditText;
    private BindPhoneCallback callback;
    /**
     * This flag decides, in setupViews(), whether the back key may cancel the dialog and whether
     * the close area is shown.
     */
    private boolean cancelable = false;

    /**
     * The constructor is private, so show() is the only way to build the dialog.
     */
    private BindPhoneDialog(Activity activity, boolean cancelable, BindPhoneCallback callback) {
        super(activity, false);
        this.activity = activity;
        this.cancelable = cancelable;
        this.callback = callback;
    }

    /**
     * onResult is called only with true, after a successful bind. onCancel comes from the close
     * area or from a back-key cancel.
     */
    public interface BindPhoneCallback{
        void onResult(final boolean status, final String msg);
        void onCancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping the timer here keeps onTick and onFinish from touching the button once the
        // dialog is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == closeLayout.getId()){
            // dismiss() does not fire the OnCancelListener set in setupViews(), so onCancel is
            // called directly here and reaches the callback once.
            BindPhoneDialog.this.dismiss();
            if(callback != null){
                callback.onCancel();
            }
        }else if(v.getId() == codeButton.getId()){

            String phone = phoneEditText.getText().toString().trim();
            if(TextUtils.isEmpty(phone)){
                ToastUtil.show(context, "请输入您的手机号码！");
                return;
            }

            // The number must be exactly 11 characters and start with "1". A 10-character input,
            // or an 11-character one starting with "2", stops here with a format toast.
            if(phone.length() != 11 || !phone.startsWith("1")){
                ToastUtil.show(context, "您输入的手机号格式有误，请重新输入！");
                return;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("send_type","bind");
            // This event is posted before the request is sent, so it is counted even when sending
            // later fails.
            Bus.getDefault().post(NamedParams.of("action_sendphonecode", map));

            sendPhoneCode(phone);
        }else if(v.getId() == commitButton.getId()){
            final String phone = phoneEditText.getText().toString().trim();
            String code = codeEditText.getText().toString().trim();
            if(TextUtils.isEmpty(phone)){
                ToastUtil.show(context, "请输入您的手机号！");
                return;
            }

            // The commit path checks the phone number the same way as the code button, then checks
            // that a code was entered.
            if(phone.length() != 11 || !phone.startsWith("1")){
                ToastUtil.show(context, "您输入的手机号格式有误，请重新输入！");
                return;
            }

            if(TextUtils.isEmpty(code)){
                ToastUtil.show(context, "请输入您的验证码！");
                return;
            }

            // The repeat-click guard is consulted only after the input passes validation, so
            // toasts about bad input never reach it.
            if(!ClickGuard.isAllowed(v)){
                ToastUtil.show(context, "请勿重复点击!");
                return;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("hoolai_id",SdkConfig.getUserId());
            Bus.getDefault().post(NamedParams.of("confirm_bind_phone", map));
            // The request is sent right after the event, and the dialog stays open until the
            // response arrives.
            confirmBindPhone(phone,code);

        }
    }

    public static void show(Activity activity, boolean cancelable, BindPhoneCallback callback) {
        BindPhoneDialog dialog = new BindPhoneDialog(activity,cancelable, callback);
        // setAutoDismiss(true) is passed through to BaseDialog with the enter and exit animations.
        dialog.
                setEnterAnimation(new FadeSlideUpAnimation())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }


    /**
     * This field is initialised before mainHandler, but mainHandler is read only when a tick or
     * finish arrives at runtime, and it is set by then.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {  //第一个参数表示总时间，第二个参数表示间隔时间。

        @Override
        public void onTick(long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The label shows whole seconds left, using integer division. For example,
                    // 59500 ms becomes 59.
                    codeButton.setText(String.valueOf(millisUntilFinished / 1000) + "秒后重发");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This restores the clickable state that sendPhoneCode's success branch
                    // removed.
                    codeButton.setClickable(true);//点击事件生效
                    codeButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("wd_login_blue",activity)));
                    // Only the background lookup is guarded, so if it fails the label and text
                    // size are still reset.
                    try {
                        codeButton.setBackgroundResource(ResourceUtil.getDrawableId("wd_login_blue_stroke",activity));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    codeButton.setText("获取验证码");//设置button的显示内容
                    codeButton.setTextSize(12);
                }
            });
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View createView() {
        // Layout and view ids are resolved by resource name through ResourceUtil, not by generated
        // R constants.
        View container = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_bindmobile_dialog",context), null);

        closeLayout = container.findViewById(ResourceUtil.getViewId("close_rl", context));
        codeButton = container.findViewById(ResourceUtil.getViewId("code_btn", context));
        commitButton = container.findViewById(ResourceUtil.getViewId("commit_btn", context));
        phoneEditText = container.findViewById(ResourceUtil.getViewId("phone_et", context));
        // setupViews() and onClick() read these fields, so they depend on createView() having run
        // first.
        codeEditText = container.findViewById(ResourceUtil.getViewId("code_et", context));

        Map<String, Object> initmap = new HashMap<>();
        initmap.put("hoolai_id",SdkConfig.getUserId());
        Bus.getDefault().post(NamedParams.of("show_bind_phone", initmap));
        // The current page marker is set as soon as the view is built.
        AppConfig.currentPage = "bindPhoneView";

        return container;
    }

    @Override
    public void setupViews() {

        DialogUtils.fitDialogToScreen(BindPhoneDialog.this, context);

        // A touch outside never closes the dialog. Only the back key can cancel it, and only when
        // cancelable is true.
        this.setCanceledOnTouchOutside(false);

        if(cancelable){
            this.setCancelable(true);
            closeLayout.setVisibility(View.VISIBLE);
        }else{
            this.setCancelable(false);
            closeLayout.setVisibility(View.GONE);
        }

        closeLayout.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // This listener covers back-key cancels. The close area calls onCancel itself in
        // onClick().
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback != null){
                    callback.onCancel();
                }
            }
        });
    }

    private void sendPhoneCode(String mobile){

        // The request is sent with the send type "bind", the number and the stored access token.
        SendCodeRequest request = new SendCodeRequest("bind",mobile,SdkConfig.getAccessToken());

        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                Map<String, Object> map = new HashMap<>();
                map.put("send_type","bind");
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_success", map));
                ToastUtil.show(context, result.msg);

                // The button is greyed out and made unclickable only after the server confirms the
                // send. onFinish re-enables it 60 seconds later.
                countDownTimer.start();
                codeButton.setBackgroundColor(Color.TRANSPARENT);
                codeButton.setClickable(false);
                codeButton.setTextColor(Color.parseColor("#999999"));
                codeButton.setTextSize(12);

            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {

                // On failure the timer is not started, so the button stays clickable for a retry.
                Map<String, Object> map = new HashMap<>();
                map.put("send_type","bind");
                map.put("classfield", e.getMessage());
                Bus.getDefault().post(NamedParams.of("action_sendphonecode_failed", map));

                // An ApiException shows the server's message. Any other error shows a generic
                // network-failure toast.
                if(e instanceof ApiException){
                    ToastUtil.show(context, ((ApiException)e).getMsg());
                }else {
                    ToastUtil.show(context, "网络异常，发送失败，请重试！");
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

    private void confirmBindPhone(final String mobile, String vcode){

        // The bind uses the stored user name with the phone number and code the user typed.
        BindMobileRequest request = new BindMobileRequest(SdkConfig.getUname(), mobile, vcode);

        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                ToastUtil.show(context, "绑定成功！");
                // The bound number is saved to SdkConfig before the event is posted and the dialog
                // closes.
                SdkConfig.setMobile(mobile);
                Map<String, Object> map = new HashMap<>();
                map.put("hoolai_id",SdkConfig.getUserId());
                Bus.getDefault().post(NamedParams.of("confirm_bindphone_success", map));

                // dismiss() also cancels any countdown that is still running, before the caller is
                // told of success.
                BindPhoneDialog.this.dismiss();
                if(callback != null){
                    callback.onResult(true,"绑定成功！");
                }

            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // On failure the dialog stays open and the callback is not called, so the user can
                // correct the code and submit again.
                if(e instanceof ApiException){
                    ToastUtil.show(context, ((ApiException)e).getMsg());
                }else {
                    ToastUtil.show(context, "网络异常，发送失败，请重试！");
                }
                Map<String, Object> map = new HashMap<>();
                map.put("hoolai_id",SdkConfig.getUserId());
                // The failure event records the server message for an ApiException and the
                // exception's own message for anything else.
                map.put("classfield", e instanceof ApiException ? ((ApiException)e).getMsg() : e.getMessage());
                Bus.getDefault().post(NamedParams.of("confirm_bindphone_failed", map));

            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
