/*
 * Gson fills msg from the page's JSON; unlike H5PayEvent, there is no type field.
 */
package com.norrazo.plugin.libs.event.bean;

import com.norrazo.plugin.core.data.PayVipData;

/**
 * 悬浮球页面发起的购卡
 */
public class PayVipEvent {
    public PayVipData msg;
}
