/*
 * Two-outcome dialog callback: ok, or cancel with a remark string.
 */
package com.norrazo.plugin.core.lib.listener;

public interface Wan91DialogListener {
    void ok();

    void cancel(String remark);
}
