package com.norrazo.plugin.libs.framework.fragment;

import android.view.View;

/**
 * 按键焦点移动时，由页面指定下一个获得焦点的 View
 */
public interface OnNextFocusViewListener {
    View onNextFocusView(View current, int keyCode);
}
