/*
 * Holds one role entry for the daily role switch and moves it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same five fields in the same
 * order, and CREATOR rebuilds instances from that stream. The leftTime constants mark a role as
 * permanent or expired, and isNotValid uses the expired value.
 */
package com.wx.desktop.core.httpapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief 每日切换角色服务器数据封装
 */
public class DailyRoleDetail extends AbstractRoleDetail implements Parcelable{
    /**
     * 永久
     */
    public static final int LEFT_TIME_NEVER = -1;
    /**
     * 已经过期
     */
    public static final int LEFT_TIME_EXPIRED = 0;
    /**
     * 角色id
     */
    public int      roleID;

    /**
     * 剩余过期时间
     */
    public long      leftTime;
    /**
     * 切换顺序
     */
    public int      order;
    /**
     * 角色资源版本号
     */
    public int     res1Version;
    public int     res2Version;

    public DailyRoleDetail() {
    }

    @Override
    public int getRes1Version() {
        return res1Version;
    }

    @Override
    public int getRoleID() {
        return roleID;
    }

    /**
     * A leftTime of 0 (LEFT_TIME_EXPIRED) or a roleID of 0 or less counts as invalid;
     * LEFT_TIME_NEVER (-1) does not, so permanent roles pass.
     */
    public boolean isNotValid() {
        return roleID <= 0 || leftTime == 0;
    }

    @Override
    public String toString() {
        return "DailyRoleDetail{" +
                "roleID=" + roleID +
                ", leftTime=" + leftTime +
                ", order=" + order +
                ", res1Ver=" + res1Version +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roleID);
        dest.writeLong(leftTime);
        dest.writeInt(order);
        dest.writeInt(res1Version);
        dest.writeInt(res2Version);
    }

    /**
     * This constructor fills res1Version from roleVer and leaves res2Version at 0.
     */
    public DailyRoleDetail(int roleID, int roleVer, long leftTime, int order)
    {
        this.roleID = roleID;
        this.res1Version = roleVer;
        this.leftTime = leftTime;
        this.order = order;
    }

    protected DailyRoleDetail(Parcel in) {
        this.roleID = in.readInt();
        this.leftTime = in.readLong();
        this.order = in.readInt();
        this.res1Version = in.readInt();
        this.res2Version = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR field; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<DailyRoleDetail> CREATOR = new Creator<DailyRoleDetail>() {
        @Override
        public DailyRoleDetail createFromParcel(Parcel source) {
            return new DailyRoleDetail(source);
        }

        @Override
        public DailyRoleDetail[] newArray(int size) {
            return new DailyRoleDetail[size];
        }
    };
}
