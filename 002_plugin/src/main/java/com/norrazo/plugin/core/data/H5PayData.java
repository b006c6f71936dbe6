/*
 * Read-only pay amount string and integer pay type, set only by reflection.
 */
package com.norrazo.plugin.core.data;

public class H5PayData {
    private String pay_amount;
    private int pay_type;

    public String getPay_amount() {
        return pay_amount;
    }

    public int getPay_type() {
        return pay_type;
    }
}
