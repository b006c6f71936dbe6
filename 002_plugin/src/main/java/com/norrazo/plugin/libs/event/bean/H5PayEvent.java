/*
 * No constructor is declared; Gson fills type and msg from the page's JSON.
 */
package com.norrazo.plugin.libs.event.bean;

import com.norrazo.plugin.core.data.H5PayData;

/**
 * 悬浮球页面发起的购币支付，type 1 = 支付
 */
public class H5PayEvent {
    public int type;
    public H5PayData msg;
}
