/*
 * Hosts the privacy dialog on an otherwise empty Activity. The dialog is created and shown in
 * onCreate and, if it is still visible, dismissed in onDestroy.
 */
package com.bradalin.gamesdk.core.api;

import android.app.Activity;
import android.os.Bundle;

import com.bradalin.pack.PrivacyDialog;

/**
 * 首次启动的隐私授权页：用户同意隐私政策之前，PrivacyInstrumentation 用它代替游戏要打开的 Activity。
 * 它只显示 PrivacyDialog：拒绝则退出游戏，同意后 AppConfig.restartApp 记下同意并打开原来的 Activity。
 */
public class WDPrivacyActivity extends Activity {
    /**
     * Kept in a field so onDestroy can reach the dialog bound to this Activity's window.
     */
    private PrivacyDialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        privacyDialog = new PrivacyDialog(this);
        privacyDialog.show();
    }

    @Override
    protected void onDestroy() {
        // 同意后本页随即关闭，弹窗不能留在已销毁的窗口上
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        super.onDestroy();
    }
}
