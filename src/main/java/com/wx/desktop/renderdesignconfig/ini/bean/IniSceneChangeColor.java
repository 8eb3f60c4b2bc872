package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * Whether a role's wallpaper asks for white status-bar colours (section "IniSceneChangeColor", keyed by role id).
 */
public class IniSceneChangeColor {
    public int isWhite;
}
