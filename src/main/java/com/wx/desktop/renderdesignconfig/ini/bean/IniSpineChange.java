package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * When a spine content changes its animation (section "IniSpineChange"): the trigger ids (comma list), up to six conditions, and whether the content ends after the changed animation (playEnd != 0).
 */
public class IniSpineChange {
    public int iD;
    public String triggerID;
    public String checkParam1;
    public String checkParam2;
    public String checkParam3;
    public String checkParam4;
    public String checkParam5;
    public String checkParam6;
    public int playEnd;
}
