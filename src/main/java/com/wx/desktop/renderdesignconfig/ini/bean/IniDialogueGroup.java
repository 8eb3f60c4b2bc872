package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * One open-screen dialogue of a group (section "IniDialogueGroup"): its group, content cd group, data check,
 * weight and own cooldown in seconds.
 */
public class IniDialogueGroup {
    public int groupID;
    public int cDGroupID;
    public int dialogueID;
    public int checkID;
    public int weight;
    public int cD;

    public int getCD() {
        return cD;
    }
}
