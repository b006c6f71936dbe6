/*
 * Holds one order's goods, price, count, paid flag and timestamp, and converts it to and from
 * JSON. Both directions return null when orderNo or price is empty. Goods id, name and description
 * are read through getters that substitute "无" for empty values. Checks on those three therefore
 * never fail, and the JSON and database carry the placeholder instead of an empty string.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import org.json.JSONObject;

public class OrderInfo {
    private String orderNo = "";
    private String goodsName = "";
    private String goodsId = "";
    private String goodsDesc = "";
    private String price = "";
    private int count = 1;
    private boolean status;
    /**
     * Defaults to construction time, so an order built without setTm is stamped when it is
     * created; fromJson and the DAO reads overwrite it.
     */
    private long tm = System.currentTimeMillis();

    /**
     * Returns null for empty input, malformed JSON, a missing key among the eight (the typed
     * getters throw), or an empty orderNo or price.
     */
    static public OrderInfo fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(jsonString);
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.orderNo = o.getString("orderNo");
            orderInfo.goodsName = o.getString("goodsName");
            orderInfo.goodsId = o.getString("goodsId");
            orderInfo.goodsDesc = o.getString("goodsDesc");
            orderInfo.price = o.getString("price");
            orderInfo.count = o.getInt("count");
            // org.json's getBoolean also accepts the strings true and false, not just JSON
            // booleans.
            orderInfo.status = o.getBoolean("status");
            orderInfo.tm = o.getLong("tm");

            // Checked through the getters, so an empty goodsName becomes "无" and passes; only
            // orderNo and price can fail here.
            if (TextUtils.isEmpty(orderInfo.getOrderNo()) || TextUtils.isEmpty(orderInfo.getGoodsName())
                    || TextUtils.isEmpty(orderInfo.getGoodsId())
                    || TextUtils.isEmpty(orderInfo.getGoodsDesc()) || TextUtils.isEmpty(orderInfo.getPrice())) {
                return null;
            }
            return orderInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same checks and fields as toJson, but returns the JSONObject itself for callers that embed
     * it.
     */
    static public JSONObject toJsonObject(OrderInfo orderInfo) {
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getOrderNo()) || TextUtils.isEmpty(orderInfo.getGoodsName())
                || TextUtils.isEmpty(orderInfo.getGoodsId()) || TextUtils.isEmpty(orderInfo.getGoodsDesc())
                || TextUtils.isEmpty(orderInfo.getPrice())) {
            return null;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("orderNo", orderInfo.getOrderNo());
            o.put("goodsName", orderInfo.getGoodsName());
            o.put("goodsId", orderInfo.getGoodsId());
            o.put("goodsDesc", orderInfo.getGoodsDesc());
            o.put("price", orderInfo.getPrice());
            o.put("count", orderInfo.getCount());
            o.put("status", orderInfo.isStatus());
            o.put("tm", orderInfo.getTm());
            return o;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static public String toJson(OrderInfo orderInfo) {
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getOrderNo()) || TextUtils.isEmpty(orderInfo.getGoodsName())
                || TextUtils.isEmpty(orderInfo.getGoodsId()) || TextUtils.isEmpty(orderInfo.getGoodsDesc())
                || TextUtils.isEmpty(orderInfo.getPrice())) {
            return null;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("orderNo", orderInfo.getOrderNo());
            o.put("goodsName", orderInfo.getGoodsName());
            o.put("goodsId", orderInfo.getGoodsId());
            o.put("goodsDesc", orderInfo.getGoodsDesc());
            o.put("price", orderInfo.getPrice());
            o.put("count", orderInfo.getCount());
            o.put("status", orderInfo.isStatus());
            o.put("tm", orderInfo.getTm());
            return o.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "无" for a null or empty id. insertOrder, updateOrder and the JSON writers all read
     * through this getter, so the placeholder is what gets stored.
     */
    public String getGoodsId() {
        return TextUtils.isEmpty(goodsId) ? "无" : goodsId;
    }

    public String getGoodsName() {
        return TextUtils.isEmpty(goodsName) ? "无" : goodsName;
    }

    /**
     * Has no placeholder, so an empty price is one of the two values that make toJson and
     * toJsonObject return null.
     */
    public String getPrice() {
        return price;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getTm() {
        return tm;
    }

    public boolean isStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so empty goods values show as empty rather than as the getter
        // placeholder.
        return "Order{"
                + "orderNo='" + orderNo + '\''
                + ", goodsName='" + goodsName + '\''
                + ", goodsId='" + goodsId + '\''
                + ", goodsDesc='" + goodsDesc + '\''
                + ", price='" + price + '\''
                + ", count=" + count
                + ", status=" + status
                + ", tm=" + tm
                + '}';
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getGoodsDesc() {
        return TextUtils.isEmpty(goodsDesc) ? "无" : goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }
}
