/*
 * Holds the role id and remaining trial seconds for a trial-role dialog; expired() reports whether
 * that time is used up.
 */
package com.wx.desktop.core.bean;

import androidx.annotation.Keep;

/**
 * H5请求试用角色弹窗时的参数
 */
@Keep
public class TrialDialogParam {
    /**
     * 试用的角色id
     */
    public int roleID;
    /**
     * 试用剩余时长(秒)
     */
    public long leftTime;

    /**
     * 剩余时长已用完
     */
    public boolean expired() {
        // Zero counts as expired, so a trial with exactly 0 seconds left is already over.
        return leftTime <= 0;
    }

    @Override
    public String toString() {
        return "TrialDialogParam{roleID=" + roleID + ", leftTime=" + leftTime + '}';
    }
}
