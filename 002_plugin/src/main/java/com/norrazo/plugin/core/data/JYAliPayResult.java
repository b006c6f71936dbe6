/*
 * Read-only holder of a single payment URL string, with no setters.
 */
package com.norrazo.plugin.core.data;

public class JYAliPayResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
