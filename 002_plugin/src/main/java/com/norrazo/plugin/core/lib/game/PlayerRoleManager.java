/*
 * Holds the current player role in a static field in memory and converts between PlayerRole
 * objects and the string maps used for requests. savePlayerRole replaces the held role, and
 * checkGamePlay counts the player as in game only when a role is held with a non-empty role ID.
 * role2map and role2PayMap return an empty map for a null role; the pay map carries only the role,
 * server and level fields.
 */
package com.norrazo.plugin.core.lib.game;

import android.text.TextUtils;

import com.norrazo.plugin.core.lib.bean.PlayerRole;

import java.util.HashMap;
import java.util.Map;

public class PlayerRoleManager {

    //角色数据存储方式，当前采用内存存储
    private static PlayerRole playerRole;

    //获取角色数据对象
    public static PlayerRole getPlayerRole() {
        return playerRole;
    }

    //判断游戏角色是否还处于游戏中
    public static boolean checkGamePlay() {
        //判断游戏是否处于游戏角色中
        if (getPlayerRole() == null) { //未创建或未加载角色
            return false;
        }
        // For example, a held role whose role ID is null or "" gives false.
        return !TextUtils.isEmpty(getPlayerRole().getRoleId());
    }

    //保存角色数据
    public static void savePlayerRole(PlayerRole role) {
        playerRole = role;
    }


    public static Map<String, String> role2map(PlayerRole role) {
        Map<String, String> map = new HashMap<>();
        if (role == null) {
            return map;
        }
        map.put("user_id", role.getUserID());
        map.put("small_id", role.getSmallId());
        map.put("role_id", role.getRoleId());
        map.put("server_id", role.getServerId());
        map.put("server_name", role.getServerName());
        map.put("role_name", role.getRoleName());
        map.put("role_level", role.getRoleLevel());
        map.put("combat_number", role.getCombatNumber());
        map.put("extra", role.getExtra());
        return map;
    }


    /**
     * Reads the small ID under "small_uid", the key RolePresenter.createRole fills; the map must
     * not be null.
     */
    public static PlayerRole map2role(Map<String, String> map) {
        PlayerRole role = new PlayerRole();
        role.setUserID(map.get("user_id"));
        role.setSmallId(map.get("small_uid"));
        role.setRoleId(map.get("role_id"));
        role.setServerId(map.get("server_id"));
        role.setServerName(map.get("server_name"));
        role.setRoleName(map.get("role_name"));
        // A missing or empty role_name falls back to the role ID, so a map holding only role_id
        // "42" gives role name "42".
        if (TextUtils.isEmpty(role.getRoleName())) {
            role.setRoleName(role.getRoleId());
        }
        role.setRoleLevel(map.get("role_level"));
        role.setCombatNumber(map.get("combat_number"));
        role.setExtra(map.get("extra"));
        return role;
    }

    /**
     * Builds the smaller map of role_id, server_id, server_name, role_name and role_level, with no
     * user IDs, combat number or extra.
     */
    public static Map<String, String> role2PayMap(PlayerRole role) {
        Map<String, String> map = new HashMap<>();
        if (role == null) {
            return map;
        }
        map.put("role_id", role.getRoleId());
        map.put("server_id", role.getServerId());
        map.put("server_name", role.getServerName());
        map.put("role_name", role.getRoleName());
        map.put("role_level", role.getRoleLevel());
        return map;
    }


}
