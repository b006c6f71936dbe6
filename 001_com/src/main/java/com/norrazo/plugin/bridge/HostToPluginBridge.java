/*
 * Single method through which any object is handed to the host.
 */
package com.norrazo.plugin.bridge;

/**
 * 插件发给宿主的扩展消息。
 */
public interface HostToPluginBridge {
    void pluginMessage(Object data);
}
