package com.wx.desktop.common.ini.bean;

/**
 * The pendant's catapult (long-press launch) configuration from the role's config, set by the
 * script through JsViewApi.setupIniCatapult: the animations played while getting ready, while
 * flying, when bouncing off an edge and when it is over.
 */
public class IniCatapult {
    private String readyRes;
    private String catapultIngRes;
    private String reboundRes;
    private String finishRes;

    public String getReadyRes() {
        return readyRes;
    }

    public String getCatapultIngRes() {
        return catapultIngRes;
    }

    public String getReboundRes() {
        return reboundRes;
    }

    public String getFinishRes() {
        return finishRes;
    }
}
