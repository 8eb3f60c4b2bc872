/*
 * Reports whether a test switch is on; the value is fixed to false and logged on every call.
 */
package com.wx.desktop.common.util;

import logging.Logger3;

public class TestModelUtil {
    public static boolean isTestSwitchOn() {
        boolean testSwitch = false;
        Logger3.logger.d("TestModelUtil", "testSwitch FLAVOR : " + testSwitch);
        return testSwitch;
    }
}
