/*
 * Marks methods that EasyPermissions invokes by reflection once every permission for the request
 * code in value is granted.
 */
package com.norrazo.plugin.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记在请求码对应的权限全部授予后要执行的无参方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
