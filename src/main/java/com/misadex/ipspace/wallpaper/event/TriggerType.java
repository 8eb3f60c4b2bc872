/*
 * Enumerates trigger types, each carrying an int code, and converts codes back to constants with
 * parse.
 */
package com.misadex.ipspace.wallpaper.event;

import androidx.annotation.Keep;

/**
 * 触发类型。
 */
@Keep
public enum TriggerType {
    /**
     * 无
     */
    NONE(0),
    /**
     * 事件触发
     * 壁纸接收到手机事件
     */
    PHONE_EVENT(1),
    /**
     * 固定时间点
     */
    FIXED_TIME(2),
    /**
     * 相对时间点
     */
    RELATIVE_TIME(3),

    /**
     * 视频或图片内容关键帧触发
     */
    WALLPAPER_CONTENT(4),
    /**
     * 内容播放时间触发
     */
    CONTENT_TIME(5),
    /**
     * 即视频或图片内容播放多少次
     * 播放次数触发（视频可以统计次数，图片就统计幻灯次数）
     */
    CONTENT_NUM(6),
    /**
     * 上一情景内容计时器触发
     */
    PREVIOUS_SCENE(7),

    /**
     * 挂件界面互动
     */
    PENDANT(8),

    /**
     * APP专注场景台词触发
     */
    APP_LOOK_SCENE(100);

    private final int value;

    TriggerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * 根据数值解析 TriggerType 枚举。
     */
    public static TriggerType parse(int value) {
        // Scans the constants in declaration order and returns the first whose code matches; the
        // codes are distinct, so at most one matches.
        for (TriggerType type : TriggerType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unknown codes map to PHONE_EVENT rather than NONE, e.g. parse(9) returns PHONE_EVENT.
        return PHONE_EVENT; // 默认返回 PHONE_EVENT
    }

}
