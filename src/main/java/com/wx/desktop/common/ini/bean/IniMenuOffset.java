package com.wx.desktop.common.ini.bean;

/**
 * A role's offset of the pendant's satellite menu from the pendant (px, from the role's config).
 */
public class IniMenuOffset {
    public int offsetX;
    public int offsetY;
}
