/*
 * Generic event envelope, set through setters only, with an eventName and a payload of the chosen
 * type.
 */
package com.norrazo.lib.model;

/**
 * 宿主发给插件的事件：{"eventName": ..., "data": ...}
 */
public class BaseEvent<T> {
    private String eventName;
    private T data;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setData(T data) {
        this.data = data;
    }
}
