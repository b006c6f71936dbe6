/*
 * Receives each named event with its parameter map, whose values are typed Object.
 */
package com.bradalin.gamesdk.core.api.callback;

import java.util.Map;

/**
 * SDK 内部的统计事件：事件名和附带的参数。
 */
public interface WDEventCallback {
    void onEvent(String name, Map<String, Object> params);
}
