/*
 * Read-only order response with an order number, a string amount and a JYPayWay list; JYPayDialog
 * uses the game's money value when amount is empty.
 */
package com.norrazo.plugin.core.data;

import java.util.List;

/**
 * 下单返回：订单号、金额和可选的支付方式
 */
public class JYOrderResult {
    private String order_sn;
    private String amount;
    private List<JYPayWay> pay_way;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getAmount() {
        return amount;
    }

    public List<JYPayWay> getPay_way() {
        return pay_way;
    }
}
