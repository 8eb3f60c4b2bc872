package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * One image content of a scene (section "IniSceneImage"): the picture (res), where and on which layer (layer/1000 = z), how it moves, scales, appears and ends.
 */
public class IniSceneImage {
    public int id;
    public String res;
    public String deadDisappearParam;
    public String deadParam;
    public String pos;
    public String moveParam;
    public int moveType;
    public String scaleParam;
    public String delayTime;
    public String appearParam;
    public int layer;
}
