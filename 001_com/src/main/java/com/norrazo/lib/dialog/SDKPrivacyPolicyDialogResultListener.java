/*
 * Two-way outcome of the privacy dialog; success carries an empty Bundle.
 */
package com.norrazo.lib.dialog;

import android.os.Bundle;

/**
 * 隐私政策弹窗结果：同意 onSuccess，不同意 onFail
 */
public interface SDKPrivacyPolicyDialogResultListener {
    void onSuccess(Bundle bundle);

    void onFail(int code, String message);
}
