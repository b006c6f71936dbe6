/*
 * Game-facing order status. The constructor copies ret, info, code and message from an OrderResult
 * once, and the getters return those values. Unlike the login and init notices, it has no create
 * factory.
 */
package com.bradalin.pack;

/**
 * Open order-status result for the game's order callback, copied from the internal OrderResult.
 */
public class OrderNotice {
    private int ret;
    private String orderInfo;
    private int orderCode;
    private String orderMsg;

    public OrderNotice(OrderResult result) {
        this.ret = result.getRet();
        this.orderInfo = result.getOrderInfo();
        this.orderCode = result.getOrderCode();
        this.orderMsg = result.getOrderMsg();
    }

    public int getRet() {
        return ret;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public int getOrderCode() {
        return orderCode;
    }

    public String getOrderMsg() {
        return orderMsg;
    }
}
