/*
 * Read-only holder of a single product id string, with no setters.
 */
package com.norrazo.plugin.core.data;

public class PayVipData {
    private String product_id;

    public String getProduct_id() {
        return product_id;
    }
}
