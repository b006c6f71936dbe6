/*
 * BaseDialog's constructor inflates the layout and calls initView before setCallBack can run. The
 * click listeners therefore read callBack only when a button is clicked, and setting it after
 * construction still works.
 */
package com.norrazo.plugin.windows;

import android.content.Context;
import android.view.View;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.listener.Wan91DialogListener;

/**
 * 确认框：确定交给 ok()（由调用方关闭），取消或返回键关闭后交给 cancel()
 */
public class JYWanExitDialog extends BaseDialog {
    private Wan91DialogListener callBack;

    public JYWanExitDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_exit;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_sdk007_exit_ok).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The dialog stays open here; with no listener set, the OK button does nothing.
                if (callBack != null) {
                    callBack.ok();
                }
            }
        });
        view.findViewById(R.id.btn_sdk007_exit_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Goes through the overridden cancel, so the cancel button and the back key end in
                // the same path.
                cancel();
            }
        });
    }

    @Override
    public void cancel() {
        // dismiss runs first, so the listener is called with the dialog already closed.
        dismiss();
        if (callBack != null) {
            callBack.cancel("取消");
        }
    }

    public void setCallBack(Wan91DialogListener callBack) {
        this.callBack = callBack;
    }
}
