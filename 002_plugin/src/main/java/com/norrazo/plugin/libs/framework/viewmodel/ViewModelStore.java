package com.norrazo.plugin.libs.framework.viewmodel;

import java.util.HashMap;

/**
 * 伪 Fragment 的 ViewModel 容器，Fragment 结束时清空
 */
public class ViewModelStore {
    private final HashMap<String, Object> mMap = new HashMap<>();

    public void clear() {
        mMap.clear();
    }
}
