package com.norrazo.plugin.libs.event.bean;

/**
 * 页面要求切换小号
 */
public class PopChangeChild {
}
