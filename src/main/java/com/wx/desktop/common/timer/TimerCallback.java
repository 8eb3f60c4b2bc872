/*
 * Single-method hook that CountdownTimer calls each time its timer fires.
 */
package com.wx.desktop.common.timer;

public interface TimerCallback {
    void onSuccess();
}
