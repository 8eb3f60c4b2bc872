/*
 * Carries the fields of a server ping reply: user, account and current role, month card state,
 * role switch schedules, task rewards, config and resource URLs, weather and role stats. It has no
 * behaviour beyond two string builders: toRoleChangeString prints the role-switch and config
 * subset on one line, while toString prints a labelled multi-line dump of user, stats and switch
 * state. Most list and map fields start as empty collections; changeRole and dlcs have no
 * initializer and start null.
 */
package com.wx.desktop.core.httpapi.model;

import androidx.annotation.NonNull;

import app.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingResponse {

    /**
     * Constants for comparing against monthType; a new object holds 0, which matches neither.
     */
    public static final int MONTH_TYPE_VALID = 1;

    public static final int MONTH_TYPE_EXPIRED = 2;

    public long userID;

    public int roleID;

    public int roleOwnType;


    /**
     * 账号ID
     */
    public long accountID;

    /**
     * 用户是否变更了机型
     */
    public boolean isMachineChange;

    /**
     * 角色个数
     */
    public int roleCount;

    /**
     * No initializer, so this stays null until assigned, unlike activityList and fixRoleList;
     * toRoleChangeString then prints null.
     */
    public List<RoleDetail> changeRole;

    /**
     * 打工是否完成
     */
    public boolean isWorkReward = false;

    /**
     * 推送活动列表
     */
    public List<ActivityDetail> activityList = new ArrayList<>();

    /**
     * 月卡期是否再有效期内
     */
    public int monthType;
    /**
     * 月卡剩余时间
     */
    public int monthLeftTime;

    /**
     * 月卡过期是否切换
     */
    public boolean isMonthOverChange;

    /**
     * 推送角色剩余时间
     */
    public int pushLeftTime;


    /**
     * Neither configVersionUrl nor configMd5 appears in toString; only toRoleChangeString prints
     * them, as with the res pair below.
     */
    public String configVersionUrl;
    public String configMd5;

    public String resVersionUrl;
    public String resMd5;


    /**
     * 定时切换角色信息
     */
    public List<DailyRoleDetail> fixRoleList = new ArrayList<>();
    /**
     * 定时切换当前的角色顺序ID
     */
    public int     fixCurrentOrder;

    /**
     * 是否忽略启动壁纸权限检测
     */
    public boolean ignoreWallpaperPermission = false;
    /**
     * Starts at -1 rather than 0; neither string method prints it.
     */
    public int promotionChannel = -1;
    /**
     * 每日切换时间
     */
    public String   dailyRoleTime;
    /**
     * 每日切换是否开启
     */
    public boolean dailyRoleEnabled;

    /**
     * 用户是否需要领取打工全天任务的奖励
     */
    public boolean notDailyTaskReward     = false;
    /**
     * 哪些任务未领
     */
    public List<Integer> rewardTaskIDList = new ArrayList<>();
    /**
     * 是否支持乐划锁屏
     */
    public boolean isOpenLeHua;
    /**
     * N 天内不展示上层乐划挂件
     */
    public int hideLeHuaDay;

    /**
     * 全局配置
     */
    public Map<String, String> globalConfigs = new HashMap<>();

    public int storyClickNum;

    /**
     * gestureSwitch and the urge-guide fields below are carried but printed by neither string
     * method.
     */
    public boolean gestureSwitch;

    /**
     * 引导列表
     */
    public List<IniUrgeGuide> iniUrgeGuideList = new ArrayList<>();

    /**
     * Also null by default; neither string method prints it.
     */
    public List<PlayerDetail> dlcs;

    public String stepRegion;

    /**
     * 应用白名单
     */
    public String whiteListPkg;

    public boolean isUrgeGuide;

    /**
     * 催促引导开关
     */
    public boolean urgeGuideSwitch;

    /**
     * 实时天气
     */
    public int weather;

    /**
     * 当天气温
     */
    public String temperature;

    /**
     * 更新信息
     */
    public String updateMsg;

    /**
     * 是否更新
     */
    public boolean isUpdate;

    /**
     * 开屏场景的冷却时间
     */
    public int openScreenColdTime;

    /**
     * 心情值
     */
    public int pro3;

    /**
     * 体力值
     */
    public int pro2;

    /**
     * 健康值
     */
    public int pro1;

    /**
     * 角色当前状态
     */
    public int stateType;

    /**
     * 旅行状态
     */
    public int travelState;

    /**
     * Printed by neither string method, so it never shows in text built from them.
     */
    public long startRequestTs;

    /**
     * Printed as the last entry of both string methods.
     */
    public Map<String, String> customerParamMap = new HashMap<>();


    /**
     * Builds a single-line summary of the fields tied to role switching, the month card, task
     * rewards and the config and resource URLs; lists print through their elements' toString, so
     * fixRoleList shows DailyRoleDetail{...} entries and a null changeRole prints as null.
     */
    public String toRoleChangeString() {
        return "PingResponse{" +
            "userID=" + userID +
            ", roleID=" + roleID +
            ", roleOwnType=" + roleOwnType +
            ", accountID=" + accountID +
            ", isMachineChange=" + isMachineChange +
            ", roleCount=" + roleCount +
            ", monthType=" + monthType +
            ", monthLeftTime=" + monthLeftTime +
            ", isMonthOverChange=" + isMonthOverChange +
            ", changeRole=" + changeRole +
            ", pushLeftTime=" + pushLeftTime +
            ", fixRoleList=" + fixRoleList +
            ", fixCurrentOrder=" + fixCurrentOrder +
            ", dailyRoleTime='" + dailyRoleTime + '\'' +
            ", dailyRoleEnabled=" + dailyRoleEnabled +
            ", notDailyTaskReward=" + notDailyTaskReward +
            ", rewardTaskIDList=" + rewardTaskIDList +
            ", resMd5=" + resMd5 +
            ", resVersionUrl=" + resVersionUrl +
            ", configVersionUrl=" + configVersionUrl +
            ", configMd5=" + configMd5 +
            ", stepRegion=" + stepRegion +
            ", ignoreWallpaperPermission=" + ignoreWallpaperPermission +
            ", customerParamMap=" + customerParamMap +
            '}';
    }

    /**
     * Nested lists print through their elements' toString, so fixRoleList entries appear in
     * DailyRoleDetail{...} form; null strings such as updateMsg or temperature print as null.
     */
    @NonNull
    @Override
    public String toString() {
        // Prints pro1..pro3 as health, stamina and mood, and passes pushLeftTime through
        // DateUtil.formatDuration. Each entry starts on a new line with a leading comma.
        return "服务器数据 : " + "\n" +
                ", 玩家ID=" + userID + "\n" +
                ", 角色ID=" + roleID + "\n" +
                ", 角色类型=" + roleOwnType + "\n" +
                ", 账号ID=" + accountID + "\n" +
                ", 健康=" + pro1 + "\n" +
                ", 体力=" + pro2 + "\n" +
                ", 心情=" + pro3 + "\n" +
                ", 版本是否更新=" + isUpdate + "\n" +
                ", 更新信息='" + updateMsg + '\'' + "\n" +
                ", 角色数量=" + roleCount + "\n" +
                ", 打工完成=" + isWorkReward + "\n" +
                ", 角色当前状态=" + stateType + "\n" +
                ", 旅行状态=" + travelState + "\n" +
                ", 实时天气=" + weather + "\n" +
                ", 当天气温='" + temperature + '\'' + "\n" +
                ", 月卡类型=" + monthType + "\n" +
                ", 月卡类型有效期内=" + monthLeftTime + "\n" +
                ", 月卡过期是否切换=" + isMonthOverChange + "\n" +
                ", 应用白名单='" + whiteListPkg + '\'' + "\n" +
                ", 开屏场景的冷却时间=" + openScreenColdTime + "\n" +
                ", 开启乐滑锁屏功能=" + isOpenLeHua + "\n" +
                ", N天内不在上层展示挂件=" + hideLeHuaDay + "\n" +
                ", 推送活动列表=" + activityList + "\n" +
                ", 本月推送角色剩余时间=" + DateUtil.formatDuration(pushLeftTime) + "\n" +
                ", 定时切换角色信息=" + fixRoleList + "\n" +
                ", 定时切换当前的角色顺序ID=" + fixCurrentOrder + "\n" +
                ", 每日切换时间='" + dailyRoleTime + '\'' + "\n" +
                ", 每日切换是否开启=" + dailyRoleEnabled + "\n" +
                ", notDailyTaskReward=" + notDailyTaskReward + "\n" +
                ", rewardTaskIDList=" + rewardTaskIDList + "\n" +
                ", globalConfigs=" + globalConfigs + "\n" +
                ", storyClickNum=" + storyClickNum + "\n" +
                ", customerParamMap=" + customerParamMap +
                '}';
    }
}
