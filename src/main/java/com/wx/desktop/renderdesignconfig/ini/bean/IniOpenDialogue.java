package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * One line of an open-screen dialogue (section "IniOpenDialogue"): text, frame (frameType = IniDialogueFrame), position, delay and life time in ms, appear type (3 = pop in).
 */
public class IniOpenDialogue {
    public int dialogueID;
    public int order;
    public String text;
    public int frameType;
    public int posX;
    public int posY;
    public int delayTime;
    public int lifeTime;
    public int appearType;
}
