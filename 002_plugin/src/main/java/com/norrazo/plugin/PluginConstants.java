package com.norrazo.plugin;

public class PluginConstants {

    /**
     * 插件版本号，悬浮球页面的 sdk_version 参数
     */
    public static final int SDK_VERSION_CODE = 1;
}
