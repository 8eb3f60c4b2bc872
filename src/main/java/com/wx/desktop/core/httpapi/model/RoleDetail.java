/*
 * Stores a role id and resource version in public fields and returns them through the
 * AbstractRoleDetail getters; toString prints both, labelling the version res1Ver.
 */
package com.wx.desktop.core.httpapi.model;

/**
 * 可切换的角色
 */
public class RoleDetail extends AbstractRoleDetail {
    /**
     * 角色id
     */
    public int roleID;
    /**
     * 角色资源版本号
     */
    public int res1Version;

    @Override
    public int getRoleID() {
        return roleID;
    }

    @Override
    public int getRes1Version() {
        return res1Version;
    }

    @Override
    public String toString() {
        return "RoleDetail{roleID=" + roleID + ", res1Ver=" + res1Version + '}';
    }
}
