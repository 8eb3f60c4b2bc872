package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * One spine content of a scene (section "IniSceneSpine"): the skeleton (res), its default animation, the change rule (changeID = IniSpineChange), where and how it moves, appears and ends.
 */
public class IniSceneSpine {
    public int iD;
    public String res;
    public String animationName;
    public int changeID;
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
