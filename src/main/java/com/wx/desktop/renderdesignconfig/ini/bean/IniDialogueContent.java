package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * When a content shows dialogues (section "IniDialogueContent", keyed role&contentType&contentId&subParam): the text libraries (content), chance and play limit, bubble position, type and appear effect, delay and loop time in ms.
 */
public class IniDialogueContent {
    public String content;
    public int percent;
    public int playNum;
    public String offsetPos;
    public int dialogueType;
    public int appearType;
    public long delayTime;
    public long loopTime;
}
