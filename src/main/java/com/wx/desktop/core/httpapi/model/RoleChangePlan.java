/*
 * Holds one plan for switching the active role, created by one of three static factories that set
 * changeType and the fields that go with it: month-card expiry, role trial, or daily rotation. For
 * daily rotation the configured time is kept as an hhmm integer. The time methods turn it into
 * today's or tomorrow's local change moment through Calendar, then either write the remaining
 * seconds into timeLeft or return them. getDailyChangeTs builds a per-day key, and
 * todayChangedAlready compares that key with a saved one to tell whether today's change has
 * already been applied.
 */
package com.wx.desktop.core.httpapi.model;

import android.text.TextUtils;
import android.util.Log;

import com.wx.desktop.core.bean.RoleTrialInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import logging.Logger3;

public class RoleChangePlan {

    private static final String TAG = "RoleChange:Plan";

    /**
     * Codes stored in changeType; isDailyRotation and sameType compare against these values.
     */
    public static final int TYPE_MONTH_CARD_EXPIRED = 1;
    public static final int TYPE_DAILY_ROTATION = 2;
    public static final int TYPE_ROLE_PUSH_EXPIRED = 3;
    public static final int TYPE_ROLE_TRIAL = 4;

    /**
     * Rotation time in hhmm form, split by /100 and %100, so 300 means 03:00; it is also the
     * fallback when the configured time cannot be parsed.
     */
    private static final int DEFAULT_DAILYCHANGE_TIME = 300;

    /**
     * Added to today's change moment to get tomorrow's in computeTimeLeft and tomorrowTimeLeft.
     */
    public static final long ONE_DAY_IN_MS = 86400000L;

    public static final int MAX_ROLES_COUNT = 6;

    public static final int DAILY_ROLE_START_ORDER = 2;

    // 是否生效:不生效 false
    public boolean dailyEnabled;
    // 角色轮转时间。0500= 05:00
    public int dailyChangeTime = DEFAULT_DAILYCHANGE_TIME;
    //角色轮转时间离结束剩余时间, 单位seconds
    public long timeLeft;

    //角色更换时间
    public long roleBeginTime;

    public long stateChangedTs;

    //变更类型
    public int changeType;

    //换人变更的目标人
    private List<RoleDetail> changeRoles;

    //每日轮转的角色
    private List<DailyRoleDetail> dailyRoles;

    //每日轮转,使用设置的当前角色index。
    public int fixCurrentOrder;

    //角色试用结构
    public RoleTrialInfo roleTrailInfo;

    // 是否是每日轮换
    public boolean isDailyRotation() {
        return changeType == TYPE_DAILY_ROTATION;
    }

    // 是否是同样的类型
    public boolean sameType(RoleChangePlan newPlan) {
        return changeType == newPlan.changeType;
    }

    /**
     * Returns an immutable empty list instead of null, so callers can iterate without a null check
     * but must not add to the result.
     */
    public List<RoleDetail> getChangeRoles() {
        return changeRoles == null ? Collections.emptyList() : changeRoles;
    }

    public List<DailyRoleDetail> getDailyRoles() {
        return dailyRoles == null ? Collections.emptyList() : dailyRoles;
    }

    //月卡角色变更
    public static RoleChangePlan createFromMonthCardExpire(int timeLeft, List<RoleDetail> roleIdList) {
        RoleChangePlan roleChangePlan = new RoleChangePlan();
        roleChangePlan.changeType = TYPE_MONTH_CARD_EXPIRED;
        roleChangePlan.timeLeft = timeLeft;
        roleChangePlan.changeRoles = roleIdList;
        return roleChangePlan;
    }

    /**
     * 试用角色
     */
    public static RoleChangePlan createFromRoleTrial(RoleTrialInfo roleTrialInfo) {
        RoleChangePlan roleChangePlan = new RoleChangePlan();
        roleChangePlan.changeType = TYPE_ROLE_TRIAL;
        // expireTs is treated as epoch seconds, since currentTimeMillis is divided by 1000; an
        // expireTs of 1000 at a current time of 1200 gives -200, which the next check clamps to 0.
        roleChangePlan.timeLeft = roleTrialInfo.expireTs - System.currentTimeMillis() / 1000L;
        if (roleChangePlan.timeLeft < 0) {
            Log.w(TAG, "试用角色信息，剩余时长小于0。"+roleChangePlan.timeLeft);
            roleChangePlan.timeLeft = 0;
        }

        roleChangePlan.roleTrailInfo = roleTrialInfo;
        return roleChangePlan;
    }


    /**
     * 每日轮换切换,
     *
     * @param roleSwitchId        变更起始角色
     * @param dailyRoleChangeTime "0800" 或 "08:00"，24小时制，时间,精确到分钟
     * @param dailyRoleConfigList 每日轮换角色配置信息
     */
    public static RoleChangePlan createFromDailyInfo(int roleSwitchId,
                                                     boolean dailyRoleChangeSwitch,
                                                     String dailyRoleChangeTime,
                                                     long roleBeginTime,
                                                     List<DailyRoleDetail> dailyRoleConfigList,
                                                     List<RoleDetail> changeRoles) {
        RoleChangePlan roleChangePlan = new RoleChangePlan();
        roleChangePlan.changeType = TYPE_DAILY_ROTATION;
        roleChangePlan.dailyEnabled = dailyRoleChangeSwitch;
        try {
            // "08:30" becomes 8*100+30 = 830 and "0830" parses straight to 830. A null string,
            // "08:" (no second part after split) or non-digits throw and fall back to 300. The
            // range is not checked here, so 2575 is stored as is and clamped later by the time
            // methods.
            if(dailyRoleChangeTime.contains(":")){
                String[] times = dailyRoleChangeTime.split(":");
                int hh = Integer.parseInt(times[0]);
                int mm = Integer.parseInt(times[1]);
                roleChangePlan.dailyChangeTime = hh * 100 +mm;
            }else{
                roleChangePlan.dailyChangeTime = Integer.parseInt(dailyRoleChangeTime);
            }
        }catch (Exception e){
            Log.e(TAG, "createFromDailyInfo: invalid RoleChangeTime format, use default , dailyRoleChangeTime="+dailyRoleChangeTime);
            roleChangePlan.dailyChangeTime = DEFAULT_DAILYCHANGE_TIME;
        }
        Log.i(TAG, "createFromDailyInfo: dailyChangeTime="+roleChangePlan.dailyChangeTime);
        // The caller's starting role id is kept as the current rotation order.
        roleChangePlan.fixCurrentOrder = roleSwitchId;
        //每日轮换的配置信息
        roleChangePlan.dailyRoles = dailyRoleConfigList;
        roleChangePlan.changeRoles = changeRoles;
        roleChangePlan.roleBeginTime = roleBeginTime;
        return roleChangePlan;
    }

    /**
     * A negative index is logged and yields null; an index at or past the list size throws from
     * List.get.
     */
    public final DailyRoleDetail getDailyRoleDetailByIndex(int index){
        if(index < 0){
            Logger3.Logger2.e(TAG,"getDailyRoleDetail: not found index="+index+",dailyRoles size="+dailyRoles.size());
            return null;
        }
        return dailyRoles.get(index);
    }

    /**
     * Same result as getChangeRoles, but an error is logged when no target list was set.
     */
    public List<RoleDetail> getRoleIdList() {
        if (changeRoles != null) {
            return changeRoles;
        }

        Log.e(TAG, "getRoleIdList: unknown change type=" + changeType);
        return Collections.emptyList();
    }

    public void setChangeRoles(List<RoleDetail> changeRoles) {
        this.changeRoles = changeRoles;
    }


    /**
     * Today's key has the form "MM-dd_hhmm", so it changes when the date or the configured time
     * changes. TextUtils.equals returns false for a null saved key because today's key is never
     * null.
     */
    public static boolean todayChangedAlready(String lastChangeTs,RoleChangePlan roleChangePlan) {
        String todayTs = roleChangePlan.getDailyChangeTs();
        Log.d(TAG, "todayChangedAlready: todayTs="+todayTs+",savedTs="+lastChangeTs);
        return TextUtils.equals(lastChangeTs,todayTs);
    }


    //todayEnd 计算到今天还是明天的轮换时间，剩余秒数写入timeLeft。return true 已经过期
    public boolean computeTimeLeft(boolean todayEnd){
        // Out-of-range parts are clamped, so 2575 becomes hh 25 and mm 75 and then 23:59.
        int hh = dailyChangeTime/100;
        int mm = dailyChangeTime % 100;

        if(hh > 23){
            hh = 23;
        }

        if(mm > 59){
            mm = 59 ;
        }

        // 00:00 is replaced by 23:59, which makes a midnight setting mean the end of today rather
        // than its start.
        if(hh==0){
            if(mm==0){
                hh = 23;
                mm = 59;
            }
        }
        Log.d(TAG, "computeTimeLeft: hh="+hh+"mm="+mm);

        // Both calendars start at the current instant in the default time zone; only the time
        // fields are replaced, so the date stays today.
        Calendar now = Calendar.getInstance();
        Calendar todayChangeCal = Calendar.getInstance();
        todayChangeCal.set(Calendar.HOUR_OF_DAY,hh);
        todayChangeCal.set(Calendar.MINUTE,mm);
        todayChangeCal.set(Calendar.SECOND,0);
        todayChangeCal.set(Calendar.MILLISECOND,0);

        // With 05:00 configured and the clock at 06:00, the difference is -3600, so timeLeft is
        // set to 0 and true reports that today's moment has passed.
        if(todayEnd) {
            long timeLeft = (todayChangeCal.getTimeInMillis() - now.getTimeInMillis()) / 1000L;
            if (timeLeft > 0) {
                this.timeLeft = timeLeft;
                return false;
            } else {
                Log.i(TAG, "computeTimeLeft: today expired.. "+timeLeft);
                this.timeLeft = 0;
                return true;
            }
        }else{
            // Tomorrow's moment is today's plus one day, so with 05:00 configured and the clock at
            // 06:00 timeLeft becomes 82800; this branch never reports expiry.
            Calendar tomorrow =  Calendar.getInstance();
            tomorrow.setTimeInMillis(todayChangeCal.getTimeInMillis() + ONE_DAY_IN_MS);
            long timeLeft = (tomorrow.getTimeInMillis() - now.getTimeInMillis()) / 1000L;
            this.timeLeft = timeLeft;
            Log.d(TAG, "daily role timeLeft seconds=" + timeLeft);
            return false;
        }
    }

    //距离今天轮换时间的剩余秒数
    public long todayTimeLeft(){
        int hh = dailyChangeTime/100;
        int mm = dailyChangeTime % 100;

        if(hh > 23){
            hh = 23;
        }

        if(mm > 59){
            mm = 59 ;
        }

        Calendar now = Calendar.getInstance();
        Calendar todayChangeCal = Calendar.getInstance();
        todayChangeCal.set(Calendar.HOUR_OF_DAY,hh);
        todayChangeCal.set(Calendar.MINUTE,mm);
        todayChangeCal.set(Calendar.SECOND,0);
        todayChangeCal.set(Calendar.MILLISECOND,0);
        Log.d(TAG, "dailyChangeExpired: hh="+hh+"mm=" + mm);

        long timeLeft = (todayChangeCal.getTimeInMillis() - now.getTimeInMillis()) / 1000L;
        return  timeLeft;
    }


    /**
     * Returns today's change moment in epoch milliseconds; a 0000 setting returns the following
     * midnight, i.e. the end of today.
     */
    public long todayTimeChangeTs(){
        // 每日轮换的配置时间
        Calendar calendar = Calendar.getInstance();
        int hh = dailyChangeTime/100;
        int mm = dailyChangeTime % 100;

        if(hh > 23){
            hh = 23;
        }

        if(mm > 59){
            mm = 59 ;
        }

        calendar.set(Calendar.HOUR_OF_DAY,hh);
        calendar.set(Calendar.MINUTE,mm);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        if(hh ==0){
            if(mm==0){
                return  calendar.getTimeInMillis() + ONE_DAY_IN_MS;
            }
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Returns seconds to tomorrow's change moment without writing timeLeft; unlike computeTimeLeft
     * it keeps 00:00 as midnight instead of 23:59.
     */
    public long tomorrowTimeLeft(){
        int hh = dailyChangeTime/100;
        int mm = dailyChangeTime % 100;

        if(hh > 23){
            hh = 23;
        }

        if(mm > 59){
            mm = 59 ;
        }
        Log.d(TAG, "computeTimeLeft: hh="+hh+"mm="+mm);

        Calendar now = Calendar.getInstance();
        Calendar todayChangeCal = Calendar.getInstance();
        Calendar tomorrow =  Calendar.getInstance();
        todayChangeCal.set(Calendar.HOUR_OF_DAY,hh);
        todayChangeCal.set(Calendar.MINUTE,mm);
        todayChangeCal.set(Calendar.SECOND,0);
        todayChangeCal.set(Calendar.MILLISECOND,0);

        tomorrow.setTimeInMillis(todayChangeCal.getTimeInMillis() + ONE_DAY_IN_MS);
        return (tomorrow.getTimeInMillis() - now.getTimeInMillis()) / 1000L;
    }




    /**
     * Locale.ENGLISH keeps the digits independent of the device locale. dailyChangeTime is
     * appended without padding, so 8:30 on 5 March gives "03-05_830".
     */
    public String getDailyChangeTs(){
        //new Date() 装换为MM-dd格式
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
        Date date = new Date();
        return sdf.format(date)+"_"+dailyChangeTime;
    }

    @Override
    public String toString() {
        return "RoleChangePlan{" +
                "changeType=" + changeType +
                ", timeLeft=" + timeLeft +
                ", changeRoles=" + changeRoles +
                ", dailyRoles=" + dailyRoles +
                ", fixCurrentOrder=" + fixCurrentOrder +
                ", dailyEnabled=" + dailyEnabled +
                ", dailyChangeTime=" + dailyChangeTime +
                '}';
    }


    /**
     * Compares only changeType, timeLeft, fixCurrentOrder and the two role lists; plans that
     * differ only in dailyEnabled, dailyChangeTime, roleBeginTime, stateChangedTs or roleTrailInfo
     * are equal, and hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoleChangePlan that = (RoleChangePlan) o;
        return changeType == that.changeType && timeLeft == that.timeLeft && fixCurrentOrder == that.fixCurrentOrder && Objects.equals(changeRoles, that.changeRoles) && Objects.equals(dailyRoles, that.dailyRoles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(changeType, timeLeft, changeRoles, dailyRoles, fixCurrentOrder);
    }
}
