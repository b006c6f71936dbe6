/*
 * Immutable pair of a result code and a message passed to OnLogoutListener; LoginPresenter uses 1
 * for success and -1 for failure.
 */
package com.norrazo.plugin.core.cp;

public class LogoutResult {
    private int code;
    private String resultMsg;

    public LogoutResult(int code, String resultMsg) {
        this.code = code;
        this.resultMsg = resultMsg;
    }

    public int getCode() {
        return code;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
