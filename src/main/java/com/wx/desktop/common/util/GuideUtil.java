/*
 * Keeps one ForceGuideDataBean as JSON in GuidePrefs and decides from it whether the user is in
 * the urge-guide state, whether that state may be lifted, and which idle tier applies. Every
 * public method reads the stored JSON into a bean and any change is written back as the whole
 * record. recordStartTime and recordUserAction stamp the last action time, updateUrgeGuideConfig
 * stores the server switch, tier list and verdict, and checkGuideState turns idle days into a tier
 * and expires the state after a configured number of hours. isUrgeGuideState,
 * isCancelUrgeGuideState, isActiveWithinDay and addUrgeGuideReferer only read the result.
 */
package com.wx.desktop.common.util;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wx.desktop.common.bean.ForceGuideDataBean;
import com.wx.desktop.core.httpapi.model.IniUrgeGuide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import app.util.GsonUtil;
import logging.Logger3;

/**
 * 强引导状态的读取、计算与保存
 */
public class GuideUtil {
    /**
     * Runs the state logic once: exits without writing when nothing is stored or the switch is
     * off, lets clearExpiredGuideState lift an expired state, keeps an existing lift or guide
     * state as it is, and only in the neutral state asks calcUrgeGuideTime for a tier; every path
     * past the switch check saves the bean.
     */
    public static void checkGuideState() {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }

        if (guideDataBean == null || !guideDataBean.getUrgeGuideSwitch()) {
            Logger3.log.i("GuideUtil", "checkGuideState 功能开关未打开时退出后续判断");
            return;
        }

        // 设置可解除强引导状态
        guideDataBean = clearExpiredGuideState(guideDataBean);
        // Once the lift flag is set, every later call returns here, so no tier is computed until
        // setCancelUrgeGuideState(false) or updateUrgeGuideConfig with the switch off clears it.
        if (guideDataBean.getGotoUnGuideState()) {
            Logger3.log.i("GuideUtil", "checkGuideState isGuideState 进入解除强引导状态了");
            GuidePrefs.setForceGuideData(GsonUtil.toJson(guideDataBean));
            return;
        }

        // 已处于强引导状态
        if (guideDataBean.getGuideState()) {
            // Reaching here means the state has not expired yet, so the tier is not recomputed
            // while the state lasts.
            GuidePrefs.setForceGuideData(GsonUtil.toJson(guideDataBean));
            Logger3.log.i("GuideUtil", "checkGuideState isGuideState 强引导状态了");
            return;
        }

        String guideTimesAndTime = calcUrgeGuideTime(guideDataBean);
        Logger3.log.i("GuideUtil", "checkGuideState urgeGuide : " + guideTimesAndTime);

        // A null result (no full idle day or no tier reached) leaves the state untouched.
        if (!TextUtils.isEmpty(guideTimesAndTime)
                && !TextUtils.equals(guideTimesAndTime, guideDataBean.getGuideTimesAndTime())) {
            // An existing entry time is kept, so the hour limit in clearExpiredGuideState counts
            // from the first entry rather than the latest tier.
            if (guideDataBean.getInGuideStateTimeMil() <= 0) {
                guideDataBean.setInGuideStateTimeMil(System.currentTimeMillis());
            }
            guideDataBean.setGuideState(true);
            guideDataBean.setGuideTimesAndTime(guideTimesAndTime);
            Logger3.log.i("GuideUtil", "checkGuideState isGuideState 新的强引导状态了" + guideTimesAndTime);
        }

        String guideDataBeanSp = GsonUtil.toJson(guideDataBean);
        Logger3.log.i("GuideUtil", "checkGuideState guideDataBeanSp : " + guideDataBeanSp);
        GuidePrefs.setForceGuideData(guideDataBeanSp);
    }

    /**
     * Lifts the guide state once it has lasted longer than the hour count from the state-2 config
     * entry, changing the bean in place and returning it. An entry time of zero means not in the
     * state and returns at once; a missing or non-numeric condition changes nothing. Example:
     * condition "6" gives 6 × 3,600,000 = 21,600,000 ms, so an entry 7 hours ago is lifted and one
     * 5 hours ago is not.
     */
    public static ForceGuideDataBean clearExpiredGuideState(ForceGuideDataBean forceGuideDataBean) {
        if (forceGuideDataBean != null) {
            long nowTime = System.currentTimeMillis();
            long inGuideStateTime = forceGuideDataBean.getInGuideStateTimeMil();
            if (inGuideStateTime <= 0) {
                return forceGuideDataBean;
            }

            // Math.abs counts a clock set backwards as elapsed time too.
            long inGuideStateTimeInterval = Math.abs(nowTime - inGuideStateTime);
            String urgeGuideConfig = getGuideCondition(forceGuideDataBean.getGuideConfigList());
            if (!TextUtils.isEmpty(urgeGuideConfig) && TextUtils.isDigitsOnly(urgeGuideConfig)) {
                // isDigitsOnly rules out a sign, so the value is never negative; "0" gives 0 and
                // never lifts. A digit string beyond int range makes parseInt throw, and nothing
                // in this method catches it.
                long hourOfMillisecond = Integer.parseInt(urgeGuideConfig) * 1000L * 60L * 60L;
                if (hourOfMillisecond > 0 && inGuideStateTimeInterval > hourOfMillisecond) {
                    forceGuideDataBean.setInGuideStateTimeMil(0);
                    forceGuideDataBean.setGotoUnGuideState(true);
                    forceGuideDataBean.setGuideState(false);
                    // Resetting the action time restarts the idle-day count, so calcUrgeGuideTime
                    // sees zero idle days right after the lift.
                    forceGuideDataBean.setUserActionTime(System.currentTimeMillis());
                    Logger3.log.i("GuideUtil", "解除强引导状态了");
                }
            }
        }
        return forceGuideDataBean;
    }

    /**
     * Returns the given list unless it is null or empty; then a built-in list is parsed element by
     * element through Gson, dropping elements that come back null. If parsing throws partway, the
     * entries read so far are returned, and the list is empty rather than null when none parsed.
     */
    private static List<IniUrgeGuide> loadDefaultGuideList(List<IniUrgeGuide> urgeGuideConfile) {
        if (null == urgeGuideConfile || urgeGuideConfile.isEmpty()) {
            List<IniUrgeGuide> configList = null;
            try {
                configList = new ArrayList<>();
                // One entry holds "times,days" pairs joined by '|', the other a single number, the
                // two formats that getStateOneConditions and getGuideCondition parse.
                String defaultGuideConfigJson = "[{\"stateType\":\"1\",\"condition\":\"1,14|2,30|3,60\"},{\"stateType\":\"2\",\"condition\":\"6\"}]";
                JSONArray guideJsonArray = new JSONArray(defaultGuideConfigJson);
                for (int iIndex = 0; iIndex < guideJsonArray.length(); iIndex++) {
                    String guideJson = guideJsonArray.get(iIndex).toString();
                    IniUrgeGuide iniUrgeGuide = GsonUtil.fromJson(guideJson, IniUrgeGuide.class);
                    if (null != iniUrgeGuide) {
                        configList.add(iniUrgeGuide);
                    }
                }
            } catch (Exception e) {
                Logger3.log.e("GuideUtil", "checkConfigSource Exception e:" + e);
            }
            urgeGuideConfile = configList;
        }
        return urgeGuideConfile;
    }

    /**
     * Returns the condition of the first state-2 entry, read as an hour count by
     * clearExpiredGuideState. Only a null list falls back to the built-in list; an empty list
     * finds nothing and returns null, so no expiry applies.
     */
    private static String getGuideCondition(List<IniUrgeGuide> urgeGuideConfile) {
        urgeGuideConfile = null == urgeGuideConfile ? loadDefaultGuideList(urgeGuideConfile)
                : urgeGuideConfile;
        for (IniUrgeGuide iniUrgeGuide : urgeGuideConfile) {
            if (null != iniUrgeGuide && 2 == iniUrgeGuide.getState()) {
                return iniUrgeGuide.getCondition();
            }
        }
        return null;
    }

    /**
     * 判断是可解除强引导状态
     *
     * @return true-为可解除强引导状态
     */
    public static boolean isCancelUrgeGuideState() {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }
        if(guideDataBean == null){
            return false;
        }
        Logger3.log.i("GuideUtil", "getCancelUrgeGuideState 获取是否为可解除状态: " + guideDataBean.getGotoUnGuideState());
        return guideDataBean.getGotoUnGuideState();
    }

    /**
     * Splits the first state-1 condition on '|', e.g. "1,14|2,30|3,60" becomes ["1,14", "2,30",
     * "3,60"]; a null or empty list uses the built-in list.
     */
    private static String[] getStateOneConditions(List<IniUrgeGuide> urgeGuideConfile) {
        urgeGuideConfile = (null == urgeGuideConfile || urgeGuideConfile.size() == 0)
                ? loadDefaultGuideList(urgeGuideConfile) : urgeGuideConfile;
        for (IniUrgeGuide iniUrgeGuide : urgeGuideConfile) {
            if (null != iniUrgeGuide && 1 == iniUrgeGuide.getState()) {
                return iniUrgeGuide.getCondition().split("\\|");
            }
        }
        return null;
    }

    /**
     * Whole days since the last action, truncated: 47 hours gives 1, 23 hours gives 0. A future
     * time counts like a past one, and an unset time of 0 yields the days since the epoch.
     */
    private static int getIdleDays(ForceGuideDataBean guideDataBean) {
        if (guideDataBean == null) {
            return 0;
        }
        long userActionTime = guideDataBean.getUserActionTime();
        return (int) (Math.abs(System.currentTimeMillis() - userActionTime) / TimeUnit.DAYS
                .toMillis(1));
    }

    /**
     * 判断是否为强引导状态
     *
     * @return true-为强引导状态
     */
    public static boolean isUrgeGuideState() {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }
        if(guideDataBean == null){
            return false;
        }
        Logger3.log.i("GuideUtil", "getUrgeGuideState 获取是否为强引导状态: " + guideDataBean.getGuideState());
        return guideDataBean.getGuideState();
    }

    /**
     * While the switch is on and the guide state is set, adds the stored tier as "urgeGuide" to a
     * JSON-object referer, e.g. {"a":1} with tier "2,31" becomes {"a":1,"urgeGuide":"2,31"}. Any
     * parse failure, including a referer that is not an object, is logged and the referer is
     * returned unchanged.
     */
    public static String addUrgeGuideReferer(String referer) {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }
        if (guideDataBean == null || !guideDataBean.getUrgeGuideSwitch()) {
            Logger3.log.i("GuideUtil", "ifGuideAddReferer 空或开关为关闭: " + guideDataBeanStr);
            return referer;
        }

        if (guideDataBean.getGuideState()) {
            String guideTimesAndTime = guideDataBean.getGuideTimesAndTime();
            if (!TextUtils.isEmpty(guideTimesAndTime)) {
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject refererJson = jsonParser.parse(referer).getAsJsonObject();
                    refererJson.addProperty("urgeGuide", guideTimesAndTime);
                    referer = refererJson.toString();
                    Logger3.log.i("GuideUtil", "ifGuideAddReferer 是强引导状态时拼接 referer: " + referer);

                } catch (Exception e) {
                    Logger3.log.e("GuideUtil", "ifGuideAddReferer ", e);
                }
            }
        }

        return referer;
    }

    /**
     * 检查用户一天内是否有操作
     *
     */
    public static boolean isActiveWithinDay() {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }
        if(guideDataBean == null){
            return false;
        }

        long lastRecordedTime = guideDataBean.getUserActionTime();
        // Zero means no action was ever recorded; the difference is not made absolute, so a future
        // time also counts as within a day.
        if (lastRecordedTime == 0) {
            return false;
        } else {
            return System.currentTimeMillis() - lastRecordedTime <= TimeUnit.DAYS.toMillis(1);
        }
    }

    /**
     * 记录用户行为发生的时间
     *
     */
    public static void recordUserAction() {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }
        if (guideDataBean == null) {
            guideDataBean = new ForceGuideDataBean();
        }

        // The new time restarts the idle-day count used by calcUrgeGuideTime.
        guideDataBean.setUserActionTime(System.currentTimeMillis());
        Logger3.log.i("GuideUtil", "recordInStartPendantCheck 记录行为发生的时间 : " + guideDataBean.getUserActionTime());
        GuidePrefs.setForceGuideData(GsonUtil.toJson(guideDataBean));
    }

    /**
     * 记录开始使用的时间，初次使用时记录开始使用时间，已经记录过时不更新
     *
     */
    public static void recordStartTime() {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }

        // 当SP中没有保存记录对象时，第一次保存相关
        if (guideDataBean == null) {
            guideDataBean = new ForceGuideDataBean();
            guideDataBean.setUserActionTime(System.currentTimeMillis());
            Logger3.log.i("GuideUtil", "recordInStartPendantCheck 第一次记录时间 : " + guideDataBean.getUserActionTime());
        } else {
            // 未记录过时间时记录为起点
            if (guideDataBean.getUserActionTime() == 0) {
                guideDataBean.setUserActionTime(System.currentTimeMillis());
                Logger3.log.i("GuideUtil", "recordInStartPendantCheck 未记录过时则记录做为起点使用 : " + guideDataBean.getUserActionTime());
            }
        }
        GuidePrefs.setForceGuideData(GsonUtil.toJson(guideDataBean));
    }

    /**
     * 更新引导配置及强引导状态
     *
     * @param urgeGuideConfile 引导配置
     * @param isDefaultConfig  引导功能开关，false 时清除强引导状态
     * @param isUrgeGuide      true - 为强引导状态，false - 为普通引导状态
     * @param pingType         ping 的类型
     */
    public static void updateUrgeGuideConfig(List<IniUrgeGuide> urgeGuideConfile,
                                             boolean isDefaultConfig, boolean isUrgeGuide, String pingType) {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }
        if (guideDataBean == null) {
            guideDataBean = new ForceGuideDataBean();
        }
        guideDataBean.setUrgeGuideSwitch(isDefaultConfig);

        // Switching off clears every state field and restarts the action time, so re-enabling
        // starts from zero idle days; the passed config list is not stored on this path.
        if (!isDefaultConfig) {
            guideDataBean.setInGuideStateTimeMil(0);
            guideDataBean.setGuideTimesAndTime(null);
            guideDataBean.setGuideState(false);    // 未开启为假
            guideDataBean.setGotoUnGuideState(false);
            guideDataBean.setUserActionTime(System.currentTimeMillis());
            GuidePrefs.setForceGuideData(GsonUtil.toJson(guideDataBean));
            return;
        }

        // A null or empty list keeps the previously stored config.
        if (urgeGuideConfile != null && !urgeGuideConfile.isEmpty()) {
            guideDataBean.setGuideConfigList(urgeGuideConfile);
        }

        Logger3.log.i("GuideUtil", "服务器是否解除强引导状态 guideDataBean.isGuideState "
                + guideDataBean.getGuideState() + " ,pingType : " + pingType + ", isUrgeGuide : " + isUrgeGuide);
        // Only a ping of type "2" lifts the state from the server side, and only while the guide
        // state is set and the server no longer asks for it; any other call with isUrgeGuide false
        // changes nothing, while isUrgeGuide true enters or keeps the state.
        if (TextUtils.equals(pingType, "2") && guideDataBean.getGuideState() && !isUrgeGuide) {
            guideDataBean.setInGuideStateTimeMil(0);
            guideDataBean.setGotoUnGuideState(true);
            guideDataBean.setGuideState(false);
            guideDataBean.setUserActionTime(System.currentTimeMillis());
        } else if (isUrgeGuide) {
            if (guideDataBean.getInGuideStateTimeMil() <= 0) {
                guideDataBean.setInGuideStateTimeMil(System.currentTimeMillis());
            }
            guideDataBean.setGuideState(true);
        }

        GuidePrefs.setForceGuideData(GsonUtil.toJson(guideDataBean));
    }

    /**
     * Returns a tier string "times,idleDays", or null without a state-1 config or a full idle day.
     * A pair matches when idle days exceed its day limit and its times exceed the stored times;
     * with nothing stored the first match returns, otherwise the last match wins.
     */
    private static String calcUrgeGuideTime(ForceGuideDataBean guideDataBean) {
        if (guideDataBean == null) {
            return null;
        }

        String[] stateOneConditionArr = getStateOneConditions(guideDataBean.getGuideConfigList());
        if (null == stateOneConditionArr) {
            return null;
        }

        int idleDay = getIdleDays(guideDataBean);
        Logger3.log.d("GuideUtil", "saveUrgeGuideTime idleDay : " + idleDay);
        if (idleDay == 0) {
            return null;
        }

        int idleTimesSave = 0;
        String urgeGuideTime = null;
        // Only the times part of the stored "times,days" string is used; a value without a comma
        // counts as 0.
        if (!TextUtils.isEmpty(guideDataBean.getGuideTimesAndTime())) {
            String[] urgeGuideSplitArr = guideDataBean.getGuideTimesAndTime().split(",");
            if (urgeGuideSplitArr.length > 1) {
                idleTimesSave = Integer.parseInt(urgeGuideSplitArr[0].trim());
            }
        }
        int idleDays = 0;
        int idleTimes = 0;

        // 逐条检查一级引导条件（次数,天数）
        for (String stateCondition : stateOneConditionArr) {
            String[] splicCondition = stateCondition.split(",");
            // Pieces without a comma are skipped.
            if (splicCondition.length > 1) {
                try {
                    idleTimes = Integer.parseInt(splicCondition[0].trim());
                    idleDays = Integer.parseInt(splicCondition[1].trim());
                } catch (NumberFormatException e) {
                    // A malformed pair becomes 0,0, which the day check below skips.
                    idleDays = 0;
                    idleTimes = 0;
                    Logger3.log.e("GuideUtil", "setUrgeGuideTime e:" + e);
                }

                // Example with 1,14|2,30|3,60 and 31 idle days: with nothing stored, 1,14 matches
                // and "1,31" returns at once; with "1,20" stored, 1,14 fails on times, 2,30 gives
                // "2,31", 3,60 fails on days, so "2,31" is returned.
                if (idleDays != 0) {
                    if (idleDay > idleDays) {
                        if (idleTimes > idleTimesSave) {
                            urgeGuideTime = idleTimes + "," + idleDay;
                            if (idleTimesSave == 0) {
                                return urgeGuideTime;
                            }
                        }
                    }
                }
            }
        }
        return urgeGuideTime;
    }

    /**
     * 设置可解除强引导状态
     *
     * @param cancelState true - 为可解除强引导状态 false - 为不可解除强引导状态
     */
    public static void setCancelUrgeGuideState(boolean cancelState) {
        ForceGuideDataBean guideDataBean = null;
        String guideDataBeanStr = GuidePrefs.getForceGuideData();
        if (!TextUtils.isEmpty(guideDataBeanStr)) {
            guideDataBean = GsonUtil.fromJson(guideDataBeanStr, ForceGuideDataBean.class);
        }
        if (guideDataBean == null) {
            guideDataBean = new ForceGuideDataBean();
        }
        // Creates the record if none exists; false lets checkGuideState compute tiers again.
        guideDataBean.setGotoUnGuideState(cancelState);
        Logger3.log.i("GuideUtil", "setCancelUrgeGuideState 设置可解除状态: " + guideDataBean.getGotoUnGuideState());
        GuidePrefs.setForceGuideData(GsonUtil.toJson(guideDataBean));
    }
}
