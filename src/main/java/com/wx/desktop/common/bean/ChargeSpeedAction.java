package com.wx.desktop.common.bean;

/** Quick charging, slow charging, or not charging. */
public enum ChargeSpeedAction {
    CHARGE_QUICK, CHARGE_SLOW, CHARGE_OUT
}
