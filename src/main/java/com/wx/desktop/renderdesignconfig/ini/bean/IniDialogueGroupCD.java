package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * The cooldown in seconds of a dialogue cd group (section "IniDialogueGroupCD").
 */
public class IniDialogueGroupCD {
    public int cD;

    public int getCD() {
        return cD;
    }
}
