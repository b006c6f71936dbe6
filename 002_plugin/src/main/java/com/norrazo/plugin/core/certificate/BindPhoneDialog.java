/*
 * Lets a logged-in user bind a phone number in two steps. The send-code button asks
 * NetApi.bindPhoneSms to send an SMS for the entered number. The bind button then submits the
 * number and code through NetApi.bindPhone. Both inputs are trimmed and checked for emptiness
 * before any request is sent, and each failure shows a toast with the exception message while the
 * dialog stays open. Only a successful bind sets the shared GameSDKConstant.isPhoneBind flag and
 * closes the dialog.
 */
package com.norrazo.plugin.core.certificate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 绑定手机号：发送验证码，再用验证码绑定
 */
public class BindPhoneDialog extends BaseDialog {
    private EditText etPhone;
    private EditText etCode;

    public BindPhoneDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_bind_phone;
    }

    @Override
    public void initView(View view) {
        etPhone = view.findViewById(R.id.et_sdk007_phone);
        etCode = view.findViewById(R.id.et_sdk007_code);
        view.findViewById(R.id.sdk007_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_sdk007_send_code).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The code request needs only the phone field, so the user can ask for a code
                // before typing anything into the code field.
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.makeText(mContext, "请输入手机号");
                    return;
                }
                NetApi.bindPhoneSms(phone, new JsonCallback<String>() {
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
        view.findViewById(R.id.btn_sdk007_bind).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                // Both fields are read again on each click, so the number that gets bound is the
                // one in the field now, even if it was edited after the code was sent.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    ToastUtil.makeText(mContext, "请输入手机号和验证码");
                    return;
                }
                NetApi.bindPhone(phone, code, new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.makeText(mContext, e.getMessage());
                    }

                    @Override
                    public void onResponse(String data) {
                        // Setting the shared flag here lets other code see that the phone is now
                        // bound; a failed bind leaves the flag unchanged.
                        GameSDKConstant.isPhoneBind = true;
                        ToastUtil.makeText(mContext, "绑定成功");
                        dismiss();
                    }
                });
            }
        });
    }
}
