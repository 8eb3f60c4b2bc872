/*
 * Abstract accessors for a server role's id and resource version; subclasses decide where the
 * values are stored.
 */
package com.wx.desktop.core.httpapi.model;

/**
 * 服务器下发的角色信息: 角色id与资源版本
 */
public abstract class AbstractRoleDetail {
    public abstract int getRoleID();

    public abstract int getRes1Version();
}
