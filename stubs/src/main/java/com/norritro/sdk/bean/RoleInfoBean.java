// Stand-in for the aggregation framework (com.norritro.sdk): the role data a game reports.
package com.norritro.sdk.bean;

public class RoleInfoBean {
    private final String dataType;
    private final String server_id;
    private final String server_name;
    private final String role_id;
    private final String role_name;
    private final String role_level;
    private final String role_fightvalue;

    /**
     * @param dataType enterGame, roleCreate or roleUplevel
     */
    public RoleInfoBean(String dataType, String server_id, String server_name, String role_id, String role_name, String role_level, String role_fightvalue) {
        this.dataType = dataType;
        this.server_id = server_id;
        this.server_name = server_name;
        this.role_id = role_id;
        this.role_name = role_name;
        this.role_level = role_level;
        this.role_fightvalue = role_fightvalue;
    }

    public String getDataType() {
        return dataType;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getRole_fightvalue() {
        return role_fightvalue;
    }
}
