package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * The frame picture of an open-screen dialogue (section "IniDialogueFrame") and where its text sits in it.
 */
public class IniDialogueFrame {
    public String frameRes;
    public float textOffsetX;
    public float textOffsetY;
}
