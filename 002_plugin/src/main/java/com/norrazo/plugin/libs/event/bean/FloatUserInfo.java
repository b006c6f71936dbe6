/*
 * Holder with public fields: a numeric type and the PlayerRole in msg, both set by the
 * constructor.
 */
package com.norrazo.plugin.libs.event.bean;

import com.norrazo.plugin.core.lib.bean.PlayerRole;

/**
 * 角色信息，转成 JSON 回传给悬浮球页面
 */
public class FloatUserInfo {
    public int type;
    public PlayerRole msg;

    public FloatUserInfo(int type, PlayerRole msg) {
        this.type = type;
        this.msg = msg;
    }
}
