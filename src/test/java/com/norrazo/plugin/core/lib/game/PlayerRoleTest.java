/*
 * Plain unit checks on PlayerRoleManager and RolePresenter, without starting the game. Each test
 * builds a map by hand and compares it with the role fields, the pay map, or the defaults
 * checkParams writes back into the same map. The saved role is static, so tearDown clears it after
 * each test.
 */
package com.norrazo.plugin.core.lib.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norrazo.plugin.core.lib.bean.PlayerRole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The role report's rules: the game's map becomes the saved role, the pay map takes five role
 * fields, and RolePresenter fills defaults but needs a role id.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRoleTest {

    @After
    public void tearDown() {
        // Clearing the static role lets checkGamePlay start false in the next test.
        PlayerRoleManager.savePlayerRole(null);
    }

    @Test
    public void map2roleReadsSmallUidAndNamesANamelessRoleByItsId() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "u1");
        map.put("small_uid", "s1");
        map.put("role_id", "r9");
        map.put("server_id", "2");
        map.put("role_name", "");
        PlayerRole role = PlayerRoleManager.map2role(map);
        assertEquals("u1", role.getUserID());
        assertEquals("s1", role.getSmallId());
        // An empty role_name is replaced by the role id r9; role_level, missing from the map,
        // stays null, with no default at this step.
        assertEquals("r9", role.getRoleName());
        assertEquals("2", role.getServerId());
        assertNull(role.getRoleLevel());
    }

    @Test
    public void payMapTakesFiveRoleFieldsAndNoRoleGivesEmptyMaps() {
        Map<String, String> map = new HashMap<>();
        // Each key gets the value key + "-v", so every output value shows which input it came
        // from.
        for (String key : new String[]{"user_id", "small_uid", "role_id", "server_id", "server_name", "role_name", "role_level", "combat_number", "extra"}) {
            map.put(key, key + "-v");
        }
        PlayerRole role = PlayerRoleManager.map2role(map);
        Map<String, String> pay = PlayerRoleManager.role2PayMap(role);
        // Exactly five entries; role_id, server_name and role_level are among them and user_id is
        // not.
        assertEquals(5, pay.size());
        assertEquals("role_id-v", pay.get("role_id"));
        assertEquals("server_name-v", pay.get("server_name"));
        assertEquals("role_level-v", pay.get("role_level"));
        assertFalse(pay.containsKey("user_id"));
        // role2map keeps fields the pay map leaves out, such as combat_number.
        assertEquals("combat_number-v", PlayerRoleManager.role2map(role).get("combat_number"));
        // A null role gives empty maps rather than null, so callers can use the result directly.
        assertTrue(PlayerRoleManager.role2PayMap(null).isEmpty());
        assertTrue(PlayerRoleManager.role2map(null).isEmpty());
    }

    @Test
    public void inPlayOnlyWithASavedRoleThatHasAnId() {
        assertFalse(PlayerRoleManager.checkGamePlay());
        PlayerRoleManager.savePlayerRole(new PlayerRole());
        // A saved role without a role id does not count as being in play.
        assertFalse(PlayerRoleManager.checkGamePlay());
        PlayerRole role = new PlayerRole();
        role.setRoleId("r1");
        PlayerRoleManager.savePlayerRole(role);
        assertTrue(PlayerRoleManager.checkGamePlay());
    }

    @Test
    public void roleParamsNeedARoleIdAndGetDefaults() {
        Map<String, String> map = new HashMap<>();
        map.put("server_id", "5");
        // Without role_id the map is refused, whatever other fields it has.
        assertFalse(RolePresenter.instance().checkParams(map));
        map.put("role_id", "r1");
        map.put("role_name", "");
        // checkParams fills the same map: given values such as server_id 5 stay, while the empty
        // role_name and the missing fields get "unkonwn" or "0".
        assertTrue(RolePresenter.instance().checkParams(map));
        assertEquals("5", map.get("server_id"));
        assertEquals("unkonwn", map.get("role_name"));
        assertEquals("unkonwn", map.get("server_name"));
        assertEquals("0", map.get("role_level"));
        assertEquals("0", map.get("combat_number"));
    }
}
