package com.wx.desktop.core.httpapi.model;

/**
 * 催促引导配置: state 为引导阶段, condition 为触发条件(多个以 | 分隔)
 */
public class IniUrgeGuide {
    private int state;
    private String condition;

    public int getState() {
        return state;
    }

    public String getCondition() {
        return condition;
    }
}
