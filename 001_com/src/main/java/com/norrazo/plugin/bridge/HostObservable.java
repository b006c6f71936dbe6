/*
 * Broadcasts each host event string to every registered observer.
 */
package com.norrazo.plugin.bridge;

import java.util.Observable;

/**
 * 宿主 -> 插件 的事件通道：每个事件（JSON 字符串）通知所有观察者。
 */
public class HostObservable extends Observable {

    public void setChangeByData(String data) {
        // Observable skips notification unless setChanged comes first.
        setChanged();
        notifyObservers(data);
    }
}
