/*
 * Receives a payment's outcome: a result bundle, or a code and message.
 */
package com.norrazo.plugin.core.lib.pay;

import android.os.Bundle;

public interface PayCallback {
    void onSuccess(Bundle bundle);

    void onFailure(int code, String msg);
}
