/*
 * Read-only URL and order number pair, with no setters or constructor.
 */
package com.norrazo.plugin.core.data;

public class H5PayResult {
    private String url;
    private String order_sn;

    public String getUrl() {
        return url;
    }

    public String getOrder_sn() {
        return order_sn;
    }
}
