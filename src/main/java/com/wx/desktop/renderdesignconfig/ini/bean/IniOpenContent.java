package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * One open-screen content (section "IniOpenContent"): video res and change type, dialogue, priority group, order, weight and cooldown in seconds (cD).
 */
public class IniOpenContent {
    public int iD;
    public int priorityGroup;
    public int order;
    public int weight;
    public int cD;
    public String res;
    public int changeType;
    public int dialogueID;
}
