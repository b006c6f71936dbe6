package com.norrazo.plugin.libs.framework.fragment;

/**
 * 按键焦点移动时由页面指定下一个获得焦点的 View 的监听（页面只保存它）
 */
public interface OnNextFocusViewListener {
}
