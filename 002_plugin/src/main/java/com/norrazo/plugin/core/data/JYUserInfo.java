/*
 * Read-only holder of one phone string, with no setters or constructor.
 */
package com.norrazo.plugin.core.data;

/**
 * 校验 token 时返回的用户信息
 */
public class JYUserInfo {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
