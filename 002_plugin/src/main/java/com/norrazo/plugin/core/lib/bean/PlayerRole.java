/*
 * Plain mutable description of a game role, with a getter and a setter for each of nine string
 * fields. All values are strings, including roleLevel and combatNumber, so the caller must convert
 * numbers, and any field that is not set stays null.
 */
package com.norrazo.plugin.core.lib.bean;

/**
 * 游戏角色信息
 */
public class PlayerRole {
    private String userID;
    private String smallId;
    private String roleId;
    private String serverId;
    private String serverName;
    private String roleName;
    private String roleLevel;
    private String combatNumber;
    /**
     * A free-form string; nothing in this class parses or validates it.
     */
    private String extra;

    public String getUserID() {
        return userID;
    }

    /**
     * Each setter stores the value as given, with no trimming or null check, so an empty or null
     * value is kept as is.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSmallId() {
        return smallId;
    }

    public void setSmallId(String smallId) {
        this.smallId = smallId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCombatNumber() {
        return combatNumber;
    }

    public void setCombatNumber(String combatNumber) {
        this.combatNumber = combatNumber;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
