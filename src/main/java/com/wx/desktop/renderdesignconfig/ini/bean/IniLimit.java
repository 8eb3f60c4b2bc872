package com.wx.desktop.renderdesignconfig.ini.bean;

/**
 * An ownership limit (section "IniLimit"): for a scene (type 1, typeParam1 = scene id) or a content (type 2, subType, typeParam1/typeParam2), up to four "dlcType,dlcValue" params joined by relationType (1 = all, else any).
 */
public class IniLimit {
    public int type;
    public int subType;
    public int typeParam1;
    public String typeParam2;
    public String param1;
    public String param2;
    public String param3;
    public String param4;
    public int relationType;
}
