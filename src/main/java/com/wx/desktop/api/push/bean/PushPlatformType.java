/*
 * Enumerates four push platforms, each mapped to the lowercase string that getValue returns.
 */
package com.wx.desktop.api.push.bean;

/**
 * @Description 推送的平台类型
 */
public enum PushPlatformType {
    MI("xiaomi"),
    HUAWEI("huawei"),
    VIVO("vivo"),
    HONOR("honor");

    private final String value;

    PushPlatformType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
