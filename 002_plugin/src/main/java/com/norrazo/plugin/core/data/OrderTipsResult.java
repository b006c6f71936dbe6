/*
 * Read-only pair of tip strings, coupon_tips and tips, with no setters.
 */
package com.norrazo.plugin.core.data;

public class OrderTipsResult {
    private String coupon_tips;
    private String tips;

    public String getCoupon_tips() {
        return coupon_tips;
    }

    public String getTips() {
        return tips;
    }
}
