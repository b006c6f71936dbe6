/*
 * Opens the phone-binding dialog; when force is true the dialog is made non-cancelable, so back
 * and outside taps cannot close it.
 */
package com.norrazo.plugin.core.certificate;

import android.app.Activity;

public class CertificateManager {

    /**
     * 绑定手机号弹窗；force 时不能点外部或返回键关闭
     */
    public static void showBindPhoneDialog(Activity activity, boolean force) {
        BindPhoneDialog dialog = new BindPhoneDialog(activity);
        dialog.setCancelable(!force);
        dialog.show();
    }
}
