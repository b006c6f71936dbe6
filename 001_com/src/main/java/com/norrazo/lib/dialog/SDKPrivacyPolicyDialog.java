/*
 * Modal consent dialog that reports the user's choice to a listener and closes itself before
 * reporting. BaseDialog inflates the layout and calls initView inside its constructor.
 */
package com.norrazo.lib.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norrazo.lib.hezi.LayoutUtils;
import com.norrazo.lib.hezi.windows.BaseDialog;

/**
 * 隐私政策弹窗：同意 / 不同意，不能用返回键关闭。
 */
public class SDKPrivacyPolicyDialog extends BaseDialog {
    private SDKPrivacyPolicyDialogResultListener listener;

    public SDKPrivacyPolicyDialog(Activity activity, SDKPrivacyPolicyDialogResultListener listener) {
        super(activity);
        this.listener = listener;
        // Together with the next line, this leaves the two buttons as the only way to close the
        // dialog, so the listener always gets a result.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayout() {
        return LayoutUtils.getLayout(mContext, "sdk_007_live_host_privacy_policy");
    }

    @Override
    public void initView(View view) {
        // The listener field is read only when a button is clicked. initView runs inside super(),
        // before this.listener is assigned.
        view.findViewById(LayoutUtils.getIdByName(mContext, "id", "norrazo_privacy_agree"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onSuccess(new Bundle());
                    }
                });
        view.findViewById(LayoutUtils.getIdByName(mContext, "id", "norrazo_privacy_disagree"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // -1 is the fixed failure code for a refusal.
                        listener.onFail(-1, "不同意隐私政策");
                    }
                });
    }
}
