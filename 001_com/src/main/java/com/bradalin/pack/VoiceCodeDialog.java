/*
 * Shows a modal dialog that offers a voice verification code, optionally with the caller's phone
 * number masked, and reports which of its two buttons was pressed through VoiceCodeListener.
 * createView inflates the layout by resource name and finds the phone text and both buttons.
 * setupViews then fills the text, wires the clicks and sizes the content, so it depends on
 * createView having run first.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * 语音验证码对话框
 * 显示手机号和操作按钮
 */
public class VoiceCodeDialog extends BaseDialog<VoiceCodeDialog> implements View.OnClickListener {

    private VoiceCodeListener listener;
    private String phone;
    private TextView phoneText;
    private View voiceCodeButton;
    private Button receivedButton;

    public VoiceCodeDialog(Activity act, VoiceCodeListener listener) {
        super(act);
        this.listener = listener;
    }

    public VoiceCodeDialog(Activity act, VoiceCodeListener listener, String phone) {
        super(act);
        this.listener = listener;
        this.phone = phone;
    }

    /**
     * 手机号脱敏处理
     */
    private String maskPhone(String phone) {
        // Null and strings shorter than 8 characters come back unmasked.
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        // Keeps the first three characters, replaces indices 3 to 6 with stars and keeps the rest:
        // 12345678901 becomes 123****8901, and 12345678 becomes 123****8.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    @Override
    public View createView() {
        // Layout and view ids are resolved by name at run time through ResourceUtil, so these
        // names must exist in the packaged resources.
        View voiceCodeView = LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutId("wd_voice_code_dialog", context), null);

        phoneText = voiceCodeView.findViewById(ResourceUtil.getViewId("tv_voice_code_phone", context));
        voiceCodeButton = voiceCodeView.findViewById(ResourceUtil.getViewId("btn_use_voice_code", context));
        receivedButton = voiceCodeView.findViewById(ResourceUtil.getViewId("btn_received_verify", context));

        return voiceCodeView;
    }

    @Override
    public void setupViews() {
        // Back and outside taps cannot close the dialog, so the two buttons in onClick are the way
        // out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // 显示手机号（脱敏）
        if (phoneText != null && phone != null && !phone.isEmpty()) {
            // The resource format string receives the masked number as its one argument.
            String maskedPhone = maskPhone(phone);
            phoneText.setText(String.format(context.getString(ResourceUtil.getStringId("wd_phone_number_format", context)), maskedPhone));
        }

        voiceCodeButton.setOnClickListener(this);
        receivedButton.setOnClickListener(this);

        // The width is DensityUtil's screen width minus 60, passed through dp2px, and the height
        // is a fixed 330 passed through dp2px as well.
        int width = DensityUtil.getScreenWidth(context, true) - 60;
        int dialogWidth = DensityUtil.dp2px(context, width);
        int dialogHeight = DensityUtil.dp2px(context, 330.0F);
        // Existing layout params are reused so that their concrete type is kept; plain ViewGroup
        // params are created only when the content view has none.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(dialogWidth, dialogHeight);
        } else {
            lp.width = dialogWidth;
            lp.height = dialogHeight;
        }
        contentView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // Each button notifies the listener when one was given and then dismisses, so a null
        // listener still lets the dialog close.
        if (v == voiceCodeButton) {
            if (listener != null) {
                listener.onVoiceCode();
            }
            dismiss();
        } else if (v == receivedButton) {
            if (listener != null) {
                listener.onReceived();
            }
            dismiss();
        }
    }

    /**
     * Without a phone, setupViews skips the text, and the phone view keeps whatever the layout
     * defines.
     */
    public static void showDialog(Activity act, VoiceCodeListener listener) {
        new VoiceCodeDialog(act, listener)
                .setEnterAnimation(new FadeSlideUpAnimation())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }

    public static void showDialog(Activity act, VoiceCodeListener listener, String phone) {
        new VoiceCodeDialog(act, listener, phone)
                .setEnterAnimation(new FadeSlideUpAnimation())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }

    /**
     * 语音验证码对话框监听器
     */
    public interface VoiceCodeListener {
        void onVoiceCode();
        void onReceived();
    }
}
