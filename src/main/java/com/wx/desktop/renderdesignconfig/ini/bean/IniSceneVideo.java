package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * One video content of a scene (section "IniSceneVideo"): the file (res), whether it loops, where and on which layer, how it appears and ends.
 */
public class IniSceneVideo {
    public int id;
    public String res;
    public int isLoop;
    public int isAlpha;
    public String deadDisappearParam;
    public String deadParam;
    public String pos;
    public String delayTime;
    public String appearParam;
    public int layer;
}
