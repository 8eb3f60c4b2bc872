package com.wx.desktop.common.timer;

/**
 * Tick回调监听
 */
public interface OnTickListener {
    /**
     * 执行Tick回调方法
     */
    void onTick(int currentTick);
}
