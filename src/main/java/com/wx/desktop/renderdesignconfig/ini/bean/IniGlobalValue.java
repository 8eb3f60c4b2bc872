package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * A global value of the wallpaper config (section "IniGlobalValue"; keys "1".."4" are the default cds in seconds).
 */
public class IniGlobalValue {
    public int value;

    public int getValue() {
        return value;
    }
}
