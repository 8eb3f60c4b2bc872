package com.wx.desktop.common.bean;

/** Battery state that BatteryHelper reads from the battery-changed intent (also sent to scripts as JSON). */
public class BatteryChargeInfo {
    public boolean isCharge;
    public ChargeAction chargeAction;
    public ChargeSpeedAction chargeSpeedAction;
    /** Charge level, 0..1. */
    public float batteryPct;
    public boolean isLowPower;

    @Override
    public String toString() {
        return "BatteryChargeInfo{isCharge=" + isCharge + ", chargeAction=" + chargeAction
                + ", chargeSpeedAction=" + chargeSpeedAction + ", batteryPct=" + batteryPct
                + ", isLowPower=" + isLowPower + '}';
    }
}
