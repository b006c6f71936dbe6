/*
 * Read-only payable amount string; JYPayDialog displays it after a ￥ sign.
 */
package com.norrazo.plugin.core.data;

/**
 * 按所选抵扣方式计算后的应付金额
 */
public class OrderPrice {
    private String pay_amount;

    public String getPay_amount() {
        return pay_amount;
    }
}
