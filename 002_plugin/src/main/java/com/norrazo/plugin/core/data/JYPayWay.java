/*
 * Read-only pair of a numeric pay method id and its description.
 */
package com.norrazo.plugin.core.data;

public class JYPayWay {
    private int id;
    private String desc;

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
