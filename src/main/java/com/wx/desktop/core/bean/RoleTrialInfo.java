/*
 * Carries one role's trial: its id and type, expiry time in seconds, price in fen, the reminder
 * windows before expiry, and whether the expired alert has been shown.
 */
package com.wx.desktop.core.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 试用角色信息
 */
@Keep
public class RoleTrialInfo {
    /**
     * 试用的角色id
     */
    public int roleId;
    /**
     * 试用类型, 2 为限时试用
     */
    public int type;
    /**
     * 过期时间, 秒
     */
    public long expireTs;
    /**
     * 即将过期的提醒区间
     */
    public List<RoleTrialAlertTimeRange> times;
    /**
     * 最新价格（分）
     */
    public int price;
    /**
     * 已过期提醒已弹出
     */
    public boolean roleExpiredAlerted;

    @Override
    public String toString() {
        // price and roleExpiredAlerted are left out of this text.
        return "RoleTrialInfo{roleId=" + roleId + ", type=" + type + ", expireTs=" + expireTs
                + ", times=" + times + '}';
    }
}
