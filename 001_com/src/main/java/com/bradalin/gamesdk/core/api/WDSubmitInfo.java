/*
 * Carries a role report the game passes to sdkSubmitInfo. The object is assembled through chained
 * setters and flattened by toHash into a map keyed by field name. All seven values are Strings,
 * and nothing here checks submitType against the timings listed in its field comment.
 */
package com.bradalin.gamesdk.core.api;

import java.util.HashMap;

/**
 * 游戏上报的角色信息。
 */
public class WDSubmitInfo {
    /** 上报时机：进入游戏、创建角色、升级 */
    private String submitType;
    /** 角色 id */
    private String roleId;
    /** 角色名 */
    private String roleName;
    /** 角色等级 */
    private String roleLevel;
    /** 角色 VIP 等级 */
    private String roleVip;
    /** 区服 id */
    private String serverId;
    /** 区服名 */
    private String serverName;

    public WDSubmitInfo setSubmitType(String submitType) {
        this.submitType = submitType;
        return this;
    }

    public WDSubmitInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public WDSubmitInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public WDSubmitInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public WDSubmitInfo setRoleVip(String roleVip) {
        this.roleVip = roleVip;
        return this;
    }

    public WDSubmitInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public WDSubmitInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    /**
     * Returns a new map on each call with all seven keys, holding null where a setter was never
     * called. As in WDPayInfo, the key strings are what the map's reader looks up.
     */
    public HashMap<String, String> toHash() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("submitType", submitType);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("roleVip", roleVip);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        return map;
    }
}
