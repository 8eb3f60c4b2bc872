/*
 * Decides whether a scene condition, given as an int data-type code and a config string, holds
 * against the current device state. The sources are the local clock, battery info from
 * BatteryHelper, and weather and temperature from UserData.userInfo. checkCondition dispatches on
 * the DataType to one checker per kind. Most config strings list alternatives separated by "|"
 * with fields separated by ",", and the condition holds when any alternative matches. Clock fields
 * written as "H:MM" become minutes since midnight. The batteryInfo field is shared state:
 * checkBattery replaces it before its helpers isCharging and isChargeSpeed read it.
 */
package com.wx.desktop.renderdesignconfig.ini;

import android.content.Context;

import com.wx.desktop.common.bean.BatteryChargeInfo;
import com.wx.desktop.common.bean.ChargeSpeedAction;
import com.wx.desktop.common.util.BatteryHelper;
import com.wx.desktop.renderdesignconfig.ini.constant.DataType;
import com.wx.desktop.renderdesignconfig.model.UserData;

import app.util.StringUtil;

import java.util.Calendar;

import logging.Logger2;

public class SceneDataListener {

    Context context;
    IniUtil iniUtil;

    public SceneDataListener(Context context, IniUtil iniUtil) {
        this.context = context;
        this.iniUtil = iniUtil;
    }

    public static class IntStringPair {

        public int code;
        public String value;

        public IntStringPair(int code, String value) {
            this.code = code;
            this.value = value;
        }
    }

    /**
     * POWER and CHARGETYPE both go to checkBattery with the parsed type so it can pick the
     * matching rule; an unrecognised type is logged and counts as not met.
     */
    public boolean checkCondition(int dataType, String value) {
        DataType type = DataType.parse(dataType);
        switch (type) {
            case WEATHER:
                return checkWeather(value);
            case POWER:
                return checkBattery(type, value);
            case STEP:
                return checkSteps(value);
            case TIME:
                return checkTimeRanges(value);
            case MONTH_TIME_LOOP:
                return checkMonthTimeRanges(value);
            case YEAR_TIME_LOOP:
                return checkYearTimeRanges(value);
            case ABS_TIME_LOOP:
                return checkAbsTimeRanges(value);
            case WEEK_TIME_LOOP:
                return checkWeekTimeRanges(value);
            case CHARGETYPE:
                return checkBattery(type, value);
            case TEMPERATURES:
                return checkTemperature(value);
            default:
                Logger2.INSTANCE.i("SceneDataListener", "未知数据类型：" + dataType);
                return false;
        }
    }

    /**
     * Fetches fresh battery data with refreshBatteryInfo; the next checkBattery call replaces it
     * again with getBatteryInfo().
     */
    public void loadBatteryInfo() {
        batteryInfo = BatteryHelper.getInstance().refreshBatteryInfo(context);
    }

    /**
     * Inclusive float bounds per "min,max" segment, e.g. value 85 against "20,50|80,100" fails the
     * first segment and matches the second; malformed segments throw out of this method.
     */
    private boolean checkPowerRanges(float value, String ranges) {
        if (StringUtil.isEmpty(ranges)) {
            return false;
        }
        String[] segments = ranges.split("\\|");
        for (int i = 0; i < segments.length; i++) {
            String[] bounds = segments[i].split(",");
            if (value >= Float.parseFloat(bounds[0]) && value <= Float.parseFloat(bounds[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same format as checkPowerRanges, but bounds are parsed with Integer.parseInt, so
     * "-10,5|20,30" matches 3 and 25 but not 10.
     */
    private boolean checkLongRanges(long value, String ranges) {
        if (StringUtil.isEmpty(ranges)) {
            return false;
        }
        String[] segments = ranges.split("\\|");
        for (int i = 0; i < segments.length; i++) {
            String[] bounds = segments[i].split(",");
            if (value >= Integer.parseInt(bounds[0]) && value <= Integer.parseInt(bounds[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the alternatives on "|" and returns true at the first segment that matches; an empty
     * string matches nothing.
     */
    private boolean checkTimeRanges(String value) {
        if (StringUtil.isEmpty(value)) {
            return false;
        }
        String[] segments = value.split("\\|");
        for (String rang : segments) {
            if (checkTimeSegment(rang)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkMonthTimeRanges(String value) {
        if (StringUtil.isEmpty(value)) {
            return false;
        }
        String[] segments = value.split("\\|");
        for (String rang : segments) {
            if (checkMonthSegment(rang)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkYearTimeRanges(String value) {
        if (StringUtil.isEmpty(value)) {
            return false;
        }
        String[] segments = value.split("\\|");
        for (String rang : segments) {
            if (checkYearSegment(rang)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkAbsTimeRanges(String value) {
        if (StringUtil.isEmpty(value)) {
            return false;
        }
        String[] segments = value.split("\\|");
        for (String rang : segments) {
            if (checkAbsTimeSegment(rang)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkWeekTimeRanges(String value) {
        if (StringUtil.isEmpty(value)) {
            return false;
        }
        String[] segments = value.split("\\|");
        for (String rang : segments) {
            if (checkWeekSegment(rang)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Segment "start,end" in H:MM, e.g. "08:30,12:00" becomes 510 and 720, so 10:00 (600) matches.
     */
    private boolean checkTimeSegment(String value) {
        String[] fields = value.split(",");

        int[] time = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field.contains(":")) {
                String[] hourMinute = field.split(":");
                time[i] = StringUtil.parseInt(hourMinute[0]) * 60 + StringUtil.parseInt(hourMinute[1]);
            }
        }

        int sum = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60
                + Calendar.getInstance().get(Calendar.MINUTE);

        // Both ends are inclusive, and a segment whose start is later than its end matches no
        // minute of the day.
        return sum >= time[0] && sum <= time[1];
    }

    /**
     * Segment "day,start,end", e.g. "15,09:00,18:00" matches the 15th of any month between 540 and
     * 1080 minutes.
     */
    private boolean checkMonthSegment(String value) {
        String[] fields = value.split(",");

        int[] time = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field.contains(":")) {
                String[] hourMinute = field.split(":");
                time[i] = StringUtil.parseInt(hourMinute[0]) * 60 + StringUtil.parseInt(hourMinute[1]);
            } else {
                time[i] = StringUtil.parseInt(field);
            }
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int sum = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60
                + Calendar.getInstance().get(Calendar.MINUTE);
        return day == time[0] && sum >= time[1] && sum <= time[2];
    }

    /**
     * Segment "month-day,start,end"; the first field is compared as text, while the time window
     * uses the parsed minutes.
     */
    private boolean checkYearSegment(String value) {
        String[] fields = value.split(",");

        int[] time = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field.contains(":")) {
                String[] hourMinute = field.split(":");
                time[i] = StringUtil.parseInt(hourMinute[0]) * 60 + StringUtil.parseInt(hourMinute[1]);
            } else {
                time[i] = StringUtil.parseInt(field);
            }
        }
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int sum = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60
                + Calendar.getInstance().get(Calendar.MINUTE);
        // Month and day are built without leading zeros, so only an unpadded first field can equal
        // it.
        String ymd = month + "-" + day;
        return (ymd.equals(fields[0]) && sum >= time[1] && sum <= time[2]);
    }

    /**
     * Segment "year-month-day,start,end"; the date is compared as text against both an unpadded
     * and a zero-padded form of today.
     */
    private boolean checkAbsTimeSegment(String value) {
        Logger2.INSTANCE.i("SceneDataListener", "checkAbsTimeEnough param : " + value);
        String[] fields = value.split(",");

        int[] time = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field.contains(":")) {
                String[] hourMinute = field.split(":");
                time[i] = StringUtil.parseInt(hourMinute[0]) * 60 + StringUtil.parseInt(hourMinute[1]);
            } else {
                time[i] = StringUtil.parseInt(field);
            }
        }

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int sum = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60
                + Calendar.getInstance().get(Calendar.MINUTE);
        String ymd = year + "-" + month + "-" + day;
        boolean ymdBoolean = (ymd.equals(fields[0]));
        // Retries with two-digit month and day so configs written either way match.
        if (!ymdBoolean) {
            ymd = year + "-" + (month < 10 ? "0" + month : String.valueOf(month)) + "-"
                    + (day < 10 ? "0" + day : String.valueOf(day));
            ymdBoolean = (ymd.equals(fields[0]));
        }
        Logger2.INSTANCE.i("SceneDataListener",
                "checkAbsTimeEnough ymd : " + ymd + " ,s[0]: " + fields[0] + " , ymd.equals(s[0]) : "
                        + ymd.equals(fields[0]));
        Logger2.INSTANCE.i("SceneDataListener",
                "checkAbsTimeEnough sum " + sum + " , time[1] : " + time[1] + " ,time[2] : "
                        + time[2]);
        Logger2.INSTANCE.i("SceneDataListener", "checkAbsTimeEnough sum >= time[1] && sum <= time[2] : "
                + (sum >= time[1] && sum <= time[2]));
        return (ymdBoolean && (sum >= time[1] && sum <= time[2]));
    }

    /**
     * Segment "weekday,start,end" with weekday 1 for Monday through 7 for Sunday, e.g.
     * "7,10:00,12:00" matches Sunday morning.
     */
    private boolean checkWeekSegment(String value) {

        String[] fields = value.split(",");

        int[] time = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field.contains(":")) {
                String[] hourMinute = field.split(":");
                time[i] = StringUtil.parseInt(hourMinute[0]) * 60 + StringUtil.parseInt(hourMinute[1]);
            } else {
                time[i] = StringUtil.parseInt(field);
            }
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Sunday-first calendar day to Monday-first numbering (Sunday = 7)
        day = new int[]{7, 1, 2, 3, 4, 5, 6}[day-1];
        int sum = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60
                + Calendar.getInstance().get(Calendar.MINUTE);

        return day == time[0] && sum >= time[1] && sum <= time[2];
    }

    /**
     * Matches the last reported temperature against inclusive integer ranges, but only when the
     * user data is at most 60 minutes old.
     */
    private boolean checkTemperature(String value) {
        boolean result = false;
        try {
            // The absolute value also limits timestamps in the future, and the integer division
            // truncates, so 60 minutes 59 seconds still counts as 60 and passes.
            long diff = Math.abs(
                    System.currentTimeMillis() - UserData.userInfo.dataUpdateTime) / 1000 / 60;
            if (diff <= 60) {
                String temper = UserData.userInfo.temperature;
                if (!StringUtil.isEmpty(temper)) {
                    long temperature = Long.parseLong(temper);
                    result = checkLongRanges(temperature, value);
                }
                Logger2.INSTANCE.i("checkWeather ",
                        "匹配: " + result + " ,当天气温 temperature : " + temper + " ,气温范围: "
                                + value);
            } else {
                Logger2.INSTANCE.e("checkWeather ", " 无效的实时温度 已超过 1小时 ： " + diff);
            }
        } catch (Exception e) {
            // Null user info or a non-numeric temperature ends here and the condition counts as
            // not met.
            Logger2.INSTANCE.e("SceneDataListener", value + " ,checkTemperature :" + e);
        }
        return result;
    }

    /**
     * Holds when the stored weather id, written as decimal text, equals value exactly, so "1"
     * matches id 1 but "01" does not; data older than 60 minutes never matches.
     */
    private boolean checkWeather(String value) {
        boolean result = false;
        try {
            long diff = Math.abs(
                    System.currentTimeMillis() - UserData.userInfo.dataUpdateTime) / 1000 / 60;
            if (diff <= 60) {
                int weatherId = UserData.userInfo.weather;
                result = String.valueOf(weatherId).equals(value);
                Logger2.INSTANCE.i("checkWeather ",
                        " 实时天气 weatherId : " + weatherId + " ,匹配天气: " + value);
            } else {
                Logger2.INSTANCE.i("checkWeather ", " 无效的实时天气 已超过 1小时 ： " + diff);
            }
        } catch (Exception e) {
            Logger2.INSTANCE.e("SceneDataListener", "天气未知类:" + value);
        }
        return result;
    }

    private boolean checkSteps(String value) {
        return checkLongRanges(0, value);
    }

    /**
     * Written by loadBatteryInfo and checkBattery and read by isCharging and isChargeSpeed.
     */
    BatteryChargeInfo batteryInfo;

    /**
     * Reloads batteryInfo first, so the charging helpers below see the same snapshot as the checks
     * in this call; missing info means the condition is not met.
     */
    private boolean checkBattery(DataType type, String value) {
        batteryInfo = BatteryHelper.getInstance().getBatteryInfo();
        if (batteryInfo == null) {
            return false;
        }
        Logger2.INSTANCE.i("checkBattery", value + " ----------------  : " + type
                + " mBatteryChangeInfo.isCharge : " + batteryInfo.isCharge);

        switch (type) {
            case POWER:
                return checkPowerRanges(batteryInfo.batteryPct, value);
            case CHARGETYPE:
                boolean ret = false;
                // A non-numeric charge type throws NumberFormatException, which is not caught in
                // this class.
                int chargeType = Integer.parseInt(value);
                // Codes: 1 is charging slowly, 2 is charging quickly, 3 is charging at any speed,
                // and 4 is not charging.
                switch (chargeType) {
                    case 1:
                        if (isCharging(true)) {
                            ret = isChargeSpeed(ChargeSpeedAction.CHARGE_SLOW);
                        }
                        break;
                    case 2:
                        if (isCharging(true)) {
                            ret = isChargeSpeed(ChargeSpeedAction.CHARGE_QUICK);
                        }
                        break;
                    case 3:
                        if (isCharging(true)) {
                            ret = true;
                        }
                        break;
                    case 4:
                        if (isCharging(false)) {
                            ret = true;
                        }
                        break;
                    default:
                        Logger2.INSTANCE.i("checkBattery", "未知充电类型错误:" + value);
                        break;
                }
                return ret;
            default:
                Logger2.INSTANCE.i("checkBattery ", "default type unknown " + value);
                break;
        }
        return false;
    }

    /**
     * Expects batteryInfo to have been set and checked for null by checkBattery.
     */
    private boolean isCharging(boolean isCharge) {
        return batteryInfo.isCharge == isCharge;
    }

    private boolean isChargeSpeed(ChargeSpeedAction chargeSpeedAction) {
        return batteryInfo.chargeSpeedAction == chargeSpeedAction;
    }
}
