/*
 * Exit callback with either a success signal or a failure message.
 */
package com.norrazo.plugin.core.lib.listener;

public interface OnExitListener {
    void onSuccess();

    void onFail(String msg);
}
