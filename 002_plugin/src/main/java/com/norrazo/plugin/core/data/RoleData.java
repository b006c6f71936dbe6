/*
 * Holds a role id, exposed only through toString as RoleData{role_id=...}.
 */
package com.norrazo.plugin.core.data;

/**
 * 角色上报的返回，只用于日志
 */
public class RoleData {
    private String role_id;

    @Override
    public String toString() {
        return "RoleData{role_id=" + role_id + "}";
    }
}
