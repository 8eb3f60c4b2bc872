package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * A dialogue content of a scene (section "IniSceneDialogue"): up to three texts "line,seconds|..." (one is drawn), bottom text (type 0) or a bubble at offsetPos, its layer, how it appears and ends.
 */
public class IniSceneDialogue {
    public int iD;
    public String text1;
    public String text2;
    public String text3;
    public int type;
    public String offsetPos;
    public String deadDisappearParam;
    public String delayTime;
    public String appearParam;
    public int layer;
}
