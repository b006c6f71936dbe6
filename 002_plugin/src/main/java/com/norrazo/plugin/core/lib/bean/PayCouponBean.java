/*
 * Read-only holder of a numeric id, with no setters or constructor.
 */
package com.norrazo.plugin.core.lib.bean;

public class PayCouponBean {
    private int id;

    public int getId() {
        return id;
    }
}
