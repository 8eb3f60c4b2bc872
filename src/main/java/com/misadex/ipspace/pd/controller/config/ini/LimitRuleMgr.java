/*
 * Decides whether a limit rule allows one more occurrence and, when it does, counts that
 * occurrence. Limits come from the IniLimitRule map keyed by rule ID string, where -1 means no
 * limit. Counts are kept as Gson JSON in the model's preferences under the same key. isInLimitRule
 * both checks and consumes, and setInitScreenOnCountLimit resets only the screen-on count.
 */
package com.misadex.ipspace.pd.controller.config.ini;

import android.text.TextUtils;

import com.misadex.ipspace.pd.model.PendantModel;
import com.google.gson.Gson;
import com.wx.desktop.common.ini.bean.IniLimitRule;

import java.util.HashMap;

import util.DateUtil;

import logging.Logger3;

public class LimitRuleMgr {
    private static final String TAG = "LimitRuleMgr";

    private HashMap<String, IniLimitRule> limitRuleMap = new HashMap();
    private final PendantModel model;

    public LimitRuleMgr(PendantModel model) {
        this.model = model;
    }

    public void clear() {
        if (limitRuleMap != null) {
            limitRuleMap.clear();
        }
    }

    public HashMap<String, IniLimitRule> getLimitRuleMap() {
        return limitRuleMap;
    }

    /**
     * Returns true and records a use when allowed, false when a limit is reached or anything
     * throws. A rule missing from the map, or one with no stored counts, writes counts of 1 and
     * passes. Example: maxDayCount 3 with a stored day count of 3 from today gives false. The same
     * count stored on an earlier day resets to 0, becomes 1, and passes.
     */
    public boolean isInLimitRule(int ruleId) {
        try {
            String ruleIdStr = String.valueOf(ruleId);
            IniLimitRule iniLimitRuleNode = limitRuleMap.get(ruleIdStr);
            if (iniLimitRuleNode == null) {
                LimitRuleCount limitRuleCount = new LimitRuleCount(1, 1, 1, ruleId, System.currentTimeMillis());
                String strJson = new Gson().toJson(limitRuleCount);
                model.getPref().putString(ruleIdStr, strJson);
            } else {
                int countMax = iniLimitRuleNode.getMaxHistoryCount();
                int dayMaxCount = iniLimitRuleNode.getMaxDayCount();
                int screenMaxCount = iniLimitRuleNode.getMaxScreenOnCount();

                // With all three limits off the counts are neither read nor written.
                if (countMax == -1 && dayMaxCount == -1 && screenMaxCount == -1) {
                    return true;
                }
                String strJson = model.getPref().getString(ruleIdStr);
                if (!TextUtils.isEmpty(strJson)) {
                    LimitRuleCount limitRuleCount = new Gson().fromJson(strJson, LimitRuleCount.class);
                    if (limitRuleCount == null) {
                        return false;
                    }
                    int hCount = limitRuleCount.getMaxHistoryCount();
                    int dCount = limitRuleCount.getMaxDayCount();
                    int sCount = limitRuleCount.getMaxScreenOnCount();
                    // The daily count starts over on a new day
                    if (!DateUtil.isToday(limitRuleCount.getTime())) {
                        dCount = 0;
                    }
                    Logger3.INSTANCE.d(TAG, String.format("isInLimitRule   hCount %s |  dCount %s | sCount %s",
                            hCount, dCount, sCount));

                    Logger3.INSTANCE.d(TAG, String.format("isInLimitRule   getMaxHistoryCount | %s getMaxDayCount %s | getMaxScreenOnCount : %s", countMax, dayMaxCount, screenMaxCount));
                    // A limit of -1 is skipped even when the count is higher.
                    if ((hCount >= countMax && countMax != -1) || (dCount >= dayMaxCount && dayMaxCount != -1) || (sCount >= screenMaxCount && screenMaxCount != -1)) {
                        Logger3.INSTANCE.e(TAG, "isInLimitRule: limitRuleCount is null");
                        return false;
                    }
                    // Only limited counters grow, so an unlimited one keeps its stored value.
                    if (dayMaxCount != -1) {
                        dCount++;
                    }
                    if (screenMaxCount != -1) {
                        sCount++;
                    }
                    if (countMax != -1) {
                        hCount++;
                    }
                    limitRuleCount.setMaxHistoryCount(hCount);
                    limitRuleCount.setMaxDayCount(dCount);
                    limitRuleCount.setMaxScreenOnCount(sCount);
                    // The stamp is the time of this check and is what the next day test uses.
                    limitRuleCount.setTime(System.currentTimeMillis());
                    String strJson1 = new Gson().toJson(limitRuleCount);
                    model.getPref().putString(ruleIdStr, strJson1);
                } else {
                    LimitRuleCount limitRuleCount = new LimitRuleCount(1, 1, 1, ruleId, System.currentTimeMillis());
                    String strJson1 = new Gson().toJson(limitRuleCount);
                    model.getPref().putString(ruleIdStr, strJson1);
                }
            }
        } catch (Exception e) {
            Logger3.INSTANCE.e(TAG, "isInLimitRule: ", e);
            return false;
        }

        return true;
    }

    /**
     * Sets only the stored screen-on count back to 0 and leaves the history and day counts alone;
     * when nothing is stored for the rule, nothing is written.
     */
    public void setInitScreenOnCountLimit(int ruleId) {
        try {
            String ruleKey = String.valueOf(ruleId);
            String dataStr = model.getPref().getString(ruleKey);
            if (!TextUtils.isEmpty(dataStr)) {
                LimitRuleCount limitRuleCount = new Gson().fromJson(dataStr, LimitRuleCount.class);
                if (limitRuleCount != null) {
                    limitRuleCount.setMaxScreenOnCount(0);
                    String json = new Gson().toJson(limitRuleCount);
                    model.getPref().putString(ruleKey, json);
                } else {
                    Logger3.INSTANCE.e(TAG, "setInitScreenOnCountLimit: limitRuleCount null ");
                }
            }
        } catch (Exception e) {
            Logger3.INSTANCE.e(TAG, "setInitScreenOnCountLimit: ", e);
        }
    }

    public void setLimitRuleMap(HashMap<java.lang.String, com.wx.desktop.common.ini.bean.IniLimitRule> map) {
        this.limitRuleMap = map;
    }

    /**
     * Stored per rule as JSON; Gson names the keys after these fields, so renaming a field orphans
     * saved counts.
     */
    static class LimitRuleCount {
        private int maxHistoryCount;
        private int maxScreenOnCount;
        private int maxDayCount;
        private long time;
        private int ruleId;

        /**
         * The argument order is history, day, screen, not the field order.
         */
        public LimitRuleCount(int maxHistoryCount, int maxDayCount, int maxScreenOnCount, int ruleId, long time) {
            this.maxHistoryCount = maxHistoryCount;
            this.maxDayCount = maxDayCount;
            this.maxScreenOnCount = maxScreenOnCount;
            this.ruleId = ruleId;
            this.time = time;
        }

        public int getMaxDayCount() {
            return this.maxDayCount;
        }

        public int getMaxHistoryCount() {
            return this.maxHistoryCount;
        }

        public int getMaxScreenOnCount() {
            return this.maxScreenOnCount;
        }

        public int getRuleId() {
            return this.ruleId;
        }

        public long getTime() {
            return this.time;
        }

        public void setMaxDayCount(int maxDayCount) {
            this.maxDayCount = maxDayCount;
        }

        public void setMaxHistoryCount(int maxHistoryCount) {
            this.maxHistoryCount = maxHistoryCount;
        }

        public void setMaxScreenOnCount(int maxScreenOnCount) {
            this.maxScreenOnCount = maxScreenOnCount;
        }

        public void setRuleId(int ruleId) {
            this.ruleId = ruleId;
        }

        public void setTime(long time) {
            this.time = time;
        }

    }
}
