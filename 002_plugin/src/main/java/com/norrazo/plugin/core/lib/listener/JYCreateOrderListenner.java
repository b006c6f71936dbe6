/*
 * Order-creation callback: error receives the exception, callBack receives the JYOrderResult.
 */
package com.norrazo.plugin.core.lib.listener;

import com.norrazo.plugin.core.data.JYOrderResult;

public interface JYCreateOrderListenner {
    void error(Exception e);

    void callBack(JYOrderResult result);
}
