/*
 * Order number and amount as strings; with no setters, only reflection fills them.
 */
package com.norrazo.plugin.core.data;

/**
 * 购卡订单
 */
public class CarOrderResult {
    private String order_sn;
    private String amount;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getAmount() {
        return amount;
    }
}
