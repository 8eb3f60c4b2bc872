package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * A dialogue text of a library (section "IniSceneText"): library id, order, weight, priority, data check, cooldown (coolTime), whether it disappears with its content, and the text.
 */
public class IniSceneText {
    public int libID;
    public int order;
    public int weight;
    public int priority;
    public int checkID;
    public int coolTime;
    public int followDisappear;
    public String content;
}
