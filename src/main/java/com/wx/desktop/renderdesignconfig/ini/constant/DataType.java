package com.wx.desktop.renderdesignconfig.ini.constant;

/**
 * The kinds of scene condition (the "code" of a data check in the wallpaper config), read by
 * SceneDataListener.checkCondition.
 */
public enum DataType {
    UNKNOWN(0),
    WEATHER(1),
    POWER(2),
    STEP(3),
    TIME(4),
    MONTH_TIME_LOOP(5),
    YEAR_TIME_LOOP(6),
    ABS_TIME_LOOP(7),
    WEEK_TIME_LOOP(8),
    CHARGETYPE(9),
    TEMPERATURES(10);

    public final int value;

    DataType(int value) {
        this.value = value;
    }

    /** UNKNOWN for a code no kind has. */
    public static DataType parse(int value) {
        for (DataType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
