/*
 * Validates role data sent by the game, fills in defaults, stores it as the current role and
 * reports role creation when SharedPreferencesUtils says enough time has passed for that role.
 * setGameAccount passes straight to createRole. createRole stops on a missing role_id or when no
 * user info is found. It then re-creates and shows the float view, adds the user IDs to the map,
 * saves the role through PlayerRoleManager and checks the role key before calling
 * JYTrackManager.roleCreate. The caller's map is changed in place.
 */
package com.norrazo.plugin.core.lib.game;

import android.text.TextUtils;

import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.lib.bean.PlayerRole;
import com.norrazo.plugin.core.lib.bean.UserInfo;
import com.norrazo.plugin.core.lib.floatView.FloatViewManager;
import com.norrazo.plugin.core.lib.login.JYWanUserInfo;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;

import java.util.Map;

/**
 * 游戏角色管理presenter
 *
 */
public class RolePresenter {


    /**
     * Created lazily in instance(); since the constructor is private, this is the only instance.
     */
    private static RolePresenter rolePresenter;


    public static RolePresenter instance() {
        if (rolePresenter == null) {
            rolePresenter = new RolePresenter();
        }
        return rolePresenter;
    }

    private RolePresenter() {

    }

    /**
     * @param gameAccountInfo 封装的参数
     */
    public void setGameAccount(Map<String, String> gameAccountInfo) {
            createRole(gameAccountInfo);
    }

    /**
     * 创建角色，保存角色信息并上报
     *
     * @param roleInfo 角色参数
     */
    public void createRole(Map<String, String> roleInfo) {
        // checkParams also writes defaults into roleInfo, so the caller's map changes even when
        // nothing is reported.
        if (!checkParams(roleInfo)) {
            Log91.d("role create 参数不合法");
            return;
        }

        UserInfo userInfo = JYWanUserInfo.getUserInfo(SDK007.getInstance().getContext());
        if (userInfo == null) {
            Log91.d("未登录或者登录已失效");
            return;
        }


        //重置悬浮窗单例后重新显示
        FloatViewManager.instance = null;

        FloatViewManager.getInstance(SDK007.getInstance().getActivity()).show();

        // The user IDs are added after validation and replace any the game passed in; "small_uid"
        // is the key map2role reads.
        roleInfo.put("user_id", userInfo.getUser_id());
        roleInfo.put("small_uid", userInfo.getSmall_id());
        PlayerRole role = PlayerRoleManager.map2role(roleInfo);
        PlayerRoleManager.savePlayerRole(role);
        //判断上次上报是否超过30分钟，如果超过则继续上报，否则不上报
        String roleKey = role.getUserID() + "_" + role.getSmallId() + "_" + role.getServerId() + "_" + role.getRoleId();
        if(SharedPreferencesUtils.getInstance().isExceedThirtyMinutes(SDK007.getInstance().getContext(),roleKey)){
            JYTrackManager.roleCreate(roleInfo,roleKey);
        }else {
            Log91.e("距离上次上报不足30分钟 "+roleKey +" "+
                    SharedPreferencesUtils.getInstance().getRemainingTime(SDK007.getInstance().getContext(),roleKey)
            );
        }
    }

    /**
     * Returns false only when role_id is missing or empty; every other field gets a default, so a
     * map holding only role_id "42" gains server_id "1", role_level "0", combat_number "0", and
     * "unkonwn" for role_name and server_name.
     */
    public boolean checkParams(Map<String, String> roleInfo) {
        if (!checkParams(roleInfo, "role_id")) {
            return false;
        }

        if (!checkParams(roleInfo, "server_id")) {
            //默认一区
            roleInfo.put("server_id", "1");
        }

        if (!checkParams(roleInfo, "server_name")) {
            roleInfo.put("server_name", "unkonwn");
        }

        if (!checkParams(roleInfo, "role_name")) {
            roleInfo.put("role_name", "unkonwn");
        }

        if (!checkParams(roleInfo, "role_level")) {
            roleInfo.put("role_level", "0");
        }

        if (!checkParams(roleInfo, "combat_number")) {
            roleInfo.put("combat_number", "0");
        }

        checkParams(roleInfo, "extra");
        return true;
    }

    /**
     * A key present with a null or empty value counts as missing, since TextUtils.isEmpty is true
     * for both.
     */
    private boolean checkParams(Map<String, String> roleInfo, String key) {
        return roleInfo.containsKey(key) && !TextUtils.isEmpty(roleInfo.get(key));
    }
}
