/*
 * Describes one reminder window before a trial role expires, with flags for whether it has fired,
 * for which role, and whether the launcher may show it.
 */
package com.wx.desktop.core.bean;

import androidx.annotation.Keep;

/**
 * 试用即将到期的提醒区间: from、to 为距过期的秒数(from > to)
 */
@Keep
public class RoleTrialAlertTimeRange {
    public int from;
    public int to;
    /**
     * 此区间已提醒过
     */
    public boolean alerted;
    /**
     * 提醒时的角色id
     */
    public int roleId;
    /**
     * 此区间可在桌面弹窗提醒(否则只在H5页面内提醒)
     */
    public boolean showOnLauncher = true;

    public boolean canShowAlertOnLauncher() {
        return showOnLauncher;
    }

    /**
     * 区间由 from、to 确定
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RoleTrialAlertTimeRange)) return false;
        RoleTrialAlertTimeRange that = (RoleTrialAlertTimeRange) o;
        // The fields alerted, roleId and showOnLauncher are ignored, so a window that has already
        // fired still equals a fresh one with the same bounds.
        return from == that.from && to == that.to;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals: from=3600, to=600 gives 31*3600+600 = 112200.
        return 31 * from + to;
    }

    @Override
    public String toString() {
        return "RoleTrialAlertTimeRange{from=" + from + ", to=" + to + ", alerted=" + alerted
                + ", roleId=" + roleId + ", showOnLauncher=" + showOnLauncher + '}';
    }
}
