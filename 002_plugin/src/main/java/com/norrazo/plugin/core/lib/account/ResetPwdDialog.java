/*
 * Shows a dialog where the user sets a new password for an account, using the account, phone and
 * code passed in by the caller, and sends it through NetApi.updatePassword. initView wires a back
 * button that asks for confirmation first, and a confirm button that runs resetPwd. It also sets
 * the header icon: a network image from SDK007Plugin.login_logo when that is set, otherwise a
 * bundled image picked by SDK007Plugin.company_id. The dialog reads shared static state from
 * SDK007Plugin (login_logo, company_id, activity) and keeps no result of its own.
 */
package com.norrazo.plugin.core.lib.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.listener.Wan91DialogListener;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;
import com.norrazo.plugin.windows.JYWanExitDialog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ResetPwdDialog extends BaseDialog {

    private EditText pwd1;
    private EditText pwd2;
    private String phone, code, account;
    private ImageView sdk007_hezi_icon;


    /**
     * The three values are stored as given and forwarded unchanged to updatePassword; nothing here
     * checks them.
     */
    public ResetPwdDialog(Context context, String account, String phone, String code) {
        super(context);
        this.phone = phone;
        this.code = code;
        this.account = account;
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_reset_pwd;
    }

    @Override
    public void initView(View view) {

        view.findViewById(R.id.sdk007_btn_tv_back)
                .setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // Only the exit dialog's ok() closes this dialog, together with itself;
                        // cancel() is empty, so cancelling leaves the reset screen open.
                        JYWanExitDialog dialog = new JYWanExitDialog(mContext);
                        dialog.setCallBack(new Wan91DialogListener() {
                            @Override
                            public void ok() {
                                dialog.dismiss();
                                ResetPwdDialog.this.dismiss();
                            }

                            @Override
                            public void cancel(String remark) {
                            }
                        });
                        dialog.show();
                    }
                });

        view.findViewById(R.id.sdk007_btn_confirm)
                .setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        resetPwd();
                    }
                });

        pwd1 = view.findViewById(R.id.et_sdk007_reset_pwd_first);
        pwd2 = view.findViewById(R.id.et_sdk007_reset_pwd_second);
        sdk007_hezi_icon = view.findViewById(R.id.sdk007_hezi_icon);
        // A non-empty login_logo URL always wins over company_id; company_id is only consulted
        // when no URL is set.
        if (SDK007Plugin.login_logo != null && !SDK007Plugin.login_logo.isEmpty()) {
            // 从网络加载登录 logo
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(SDK007Plugin.login_logo)
                    .build();
            Call call = okHttpClient.newCall(request);
            // enqueue runs the request off the main thread; on failure nothing happens and the
            // icon keeps whatever the layout gives it.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The stream is decoded on the OkHttp callback thread, and only
                        // setImageBitmap is posted to the UI thread through SDK007Plugin.activity,
                        // because views may only be touched there.
                        Bitmap bm = BitmapFactory.decodeStream(response.body().byteStream());
                        SDK007Plugin.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdk007_hezi_icon.setImageBitmap(bm);
                            }
                        });
                    }
                    // Closing here, outside the success check, releases the response in both the
                    // success and the failure case.
                    response.close();
                }
            });
        } else {
            // company_id must be non-null here, since equals is called on it; "2" to "6" each map
            // to their own bundled icon, and any other value gets the default icon.
            if (SDK007Plugin.company_id.equals("2")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_haidao);
            } else if (SDK007Plugin.company_id.equals("3")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln);
            } else if (SDK007Plugin.company_id.equals("4")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_hzddlx);
            } else if (SDK007Plugin.company_id.equals("5")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_sxzc);
            } else if (SDK007Plugin.company_id.equals("6")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_zjlm);
            } else {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon);
            }
        }
    }

    private boolean isClose1, isClose2;

    /**
     * Checks run in order, and each failure shows a toast and returns before any network call:
     * both fields non-empty after trim, then equal, then at least 6 characters. For example,
     * "abc12" (5 characters) is rejected, and "abc123" passes.
     */
    private void resetPwd() {
        String pwd1v = pwd1.getText().toString().trim();
        String pwd2v = pwd2.getText().toString().trim();

        if (TextUtils.isEmpty(pwd1v) || TextUtils.isEmpty(pwd2v)) {
            ToastUtil.makeText(mContext, "密码不能为空");
            return;
        }
        if (!pwd1v.equals(pwd2v)) {
            ToastUtil.makeText(mContext, "两次密码不相同");
            return;
        }
        if (pwd1v.length() < 6) {
            ToastUtil.makeText(mContext, "账号密码应该长度应该大于6位");
            return;
        }
        // Both fields are sent, though they are equal by now. On error the message is shown and
        // the dialog stays open for another try; on success it simply dismisses.
        NetApi.updatePassword(account, phone, code, pwd1v, pwd2v, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.makeText(mContext, e.getMessage());
            }

            @Override
            public void onResponse(String data) {
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key closes at once, without the confirmation that the on-screen back
        // button asks for.
        dismiss();
    }
}
