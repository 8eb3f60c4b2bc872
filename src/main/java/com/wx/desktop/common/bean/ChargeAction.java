package com.wx.desktop.common.bean;

/** How the device is plugged in: USB, AC charger or wireless. */
public enum ChargeAction {
    CHARGE_USB, CHARGE_ACTION, CHARGE_WIRELESS
}
