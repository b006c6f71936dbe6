/*
 * Holder with public type, code and msg fields, all three set by the one constructor.
 */
package com.norrazo.plugin.libs.event.bean;

/**
 * 支付结果，转成 JSON 回传给悬浮球页面
 */
public class H5PayDone {
    public int type;
    public int code;
    public String msg;

    public H5PayDone(int type, int code, String msg) {
        this.type = type;
        this.code = code;
        this.msg = msg;
    }
}
