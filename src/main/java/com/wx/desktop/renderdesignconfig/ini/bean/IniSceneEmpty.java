package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * An empty content of a scene (section "IniSceneEmpty"): only an id, to which dialogues attach.
 */
public class IniSceneEmpty {
    public int id;
}
