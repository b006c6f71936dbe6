package com.norrazo.plugin.libs.event.bean;

/**
 * 游戏 Activity 的生命周期事件，3 = onResume
 */
public class ActivityLife {
    public int type;

    public ActivityLife(int type) {
        this.type = type;
    }
}
