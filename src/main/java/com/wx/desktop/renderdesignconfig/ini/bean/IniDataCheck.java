package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * One data-check row of the wallpaper config (section "IniDataCheck", looked up by id from DataChecker):
 * up to four conditions "code;value", how they combine (relationType 1 = all, else any), the play limits
 * (-1 = none) and the chance in percent.
 */
public class IniDataCheck {
    public int id;
    public String checkParam1;
    public String checkParam2;
    public String checkParam3;
    public String checkParam4;
    public int relationType;
    public int totalNum;
    public int dayNum;
    public int sceneNum;
    public int playNum;
    public int percent;
}
