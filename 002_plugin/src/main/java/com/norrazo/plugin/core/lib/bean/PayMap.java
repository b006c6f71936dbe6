/*
 * Serializable so it can travel in a Bundle. JYPayDialog reads productName, money and cpOrderId
 * from map and builds one button per payWay entry, parsing each key as an int.
 */
package com.norrazo.plugin.core.lib.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 传给支付方式弹窗的数据：游戏的支付参数和 支付方式id -> 名称
 */
public class PayMap implements Serializable {
    private Map<String, String> map;
    private Map<String, String> payWay;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getPayWay() {
        return payWay;
    }

    public void setPayWay(Map<String, String> payWay) {
        this.payWay = payWay;
    }
}
