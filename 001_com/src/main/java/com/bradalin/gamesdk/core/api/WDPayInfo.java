/*
 * Holds the purchase details a game passes to sdkPay. The object is filled through chained setters
 * and flattened by toHash into a map keyed by the field names. Every field is a String, money and
 * levels included, so nothing here parses, range-checks or validates a value.
 */
package com.bradalin.gamesdk.core.api;

import java.util.HashMap;

/**
 * 游戏传入的支付信息，toHash() 的键即 SDK 下单时读取的键。
 */
public class WDPayInfo {
    /** 金额，单位元 */
    private String payMoney;
    /** 游戏订单号 */
    private String payOrderId;
    /** 商品 id */
    private String payGoodsId;
    /** 商品描述 */
    private String payGoodsDesc;
    /** 商品名称 */
    private String payOrderName;
    /** 角色名 */
    private String payRoleName;
    /** 角色 id */
    private String payRoleId;
    /** 角色等级 */
    private String payRoleLevel;
    /** 角色 VIP 等级 */
    private String payRoleVip;
    /** 区服 id */
    private String payServerId;
    /** 区服名 */
    private String payServerName;
    /** 透传参数 */
    private String payExt;
    /** 游戏服务端的签名 */
    private String payGameSign;

    /**
     * Each setter returns this, so a call chain such as new
     * WDPayInfo().setPayMoney("6").setPayOrderId(id) builds the whole object; a malformed amount
     * such as "6,00" passes through unchanged.
     */
    public WDPayInfo setPayMoney(String payMoney) {
        this.payMoney = payMoney;
        return this;
    }

    public WDPayInfo setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
        return this;
    }

    public WDPayInfo setPayGoodsId(String payGoodsId) {
        this.payGoodsId = payGoodsId;
        return this;
    }

    public WDPayInfo setPayGoodsDesc(String payGoodsDesc) {
        this.payGoodsDesc = payGoodsDesc;
        return this;
    }

    public WDPayInfo setPayOrderName(String payOrderName) {
        this.payOrderName = payOrderName;
        return this;
    }

    public WDPayInfo setPayRoleName(String payRoleName) {
        this.payRoleName = payRoleName;
        return this;
    }

    public WDPayInfo setPayRoleId(String payRoleId) {
        this.payRoleId = payRoleId;
        return this;
    }

    public WDPayInfo setPayRoleLevel(String payRoleLevel) {
        this.payRoleLevel = payRoleLevel;
        return this;
    }

    public WDPayInfo setPayRoleVip(String payRoleVip) {
        this.payRoleVip = payRoleVip;
        return this;
    }

    public WDPayInfo setPayServerId(String payServerId) {
        this.payServerId = payServerId;
        return this;
    }

    public WDPayInfo setPayServerName(String payServerName) {
        this.payServerName = payServerName;
        return this;
    }

    public WDPayInfo setPayExt(String payExt) {
        this.payExt = payExt;
        return this;
    }

    public WDPayInfo setPayGameSign(String payGameSign) {
        this.payGameSign = payGameSign;
        return this;
    }

    /**
     * Builds a new HashMap on every call with all 13 keys present. A field whose setter was never
     * called maps to a null value rather than being left out, which HashMap allows. Because the
     * map is fresh, a caller may edit it without changing this object.
     */
    public HashMap<String, String> toHash() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Each key string equals its field name, and the reader of the map looks values up by
        // these exact strings, so renaming a key changes what that reader finds.
        map.put("payMoney", payMoney);
        map.put("payOrderId", payOrderId);
        map.put("payGoodsId", payGoodsId);
        map.put("payGoodsDesc", payGoodsDesc);
        map.put("payOrderName", payOrderName);
        map.put("payRoleName", payRoleName);
        map.put("payRoleId", payRoleId);
        map.put("payRoleLevel", payRoleLevel);
        map.put("payRoleVip", payRoleVip);
        map.put("payServerId", payServerId);
        map.put("payServerName", payServerName);
        map.put("payExt", payExt);
        map.put("payGameSign", payGameSign);
        return map;
    }
}
