package com.norrazo.plugin.libs.event.bean;

/**
 * 关闭悬浮球页面
 */
public class ClosePop {
}
