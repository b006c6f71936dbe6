/*
 * Immutable holder of a logout outcome, with a code and a message that are both fixed at
 * construction.
 */
package com.norrazo.lib.cp;

/**
 * 注销结果，code 为 1 代表注销成功
 */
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
