/*
 * Decides whether a ping may be sent and records when it was sent. Location "2" uses a 10-second
 * cooldown stored per pid, and other locations use a randomized 15 to 17 minute cooldown. canPing
 * adds a once-per-day limit for users past their limited period and a random hold-back during
 * fixed rush-hour windows. recordPingTime must run after a ping so the cooldown checks see the new
 * time, while acquirePingDebounce, markPingState and resetPingState keep a 5-second in-process
 * guard.
 */
package com.wx.desktop.common.util;

import android.text.TextUtils;

import logging.Logger2;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

/**
 * The cooldown, debounce and ping-state fields are static, so they reset when the process
 * restarts. Persistent timestamps live in SpUtils.
 */
public class PingCtUtil {

    /**
     * Set lazily by checkPing1And3Ct to a random 15 to 17 minutes; zero means a new value must be
     * drawn.
     */
    private static int coolDownMinutes;
    private static long coolDownMillis;
    //  默认记录开始时间
    public static long pingStateTime = 0L;
    public static boolean pingState = false;
    /**
     * Time of the last call that passed acquirePingDebounce; starting at 0 lets the first call
     * pass.
     */
    private static long debounceTime = 0L;


    /**
     * 检查是否高负载
     *
     * @return true:通过  false:拦截
     */
    public static boolean checkHighLoad(String fromPosition) {
        long highLoadCpuTime = SpUtils.getHighLoadCpuTime(fromPosition);
        // Not absolute, so a stored time ahead of the clock gives a negative diff and counts as
        // still cooling down.
        long diff = System.currentTimeMillis() - highLoadCpuTime;
        if (TextUtils.equals(fromPosition, "2")) {
            if (highLoadCpuTime > 0 && diff <= 10 * 60 * 1000L) {
                Logger2.INSTANCE.w("PingCtUtil", "checkHighLoad  10分钟高负载冷却中 仅过了 : " + diff / 1000 / 60 + " 分钟");
                return false;
            }
        } else {
            if (highLoadCpuTime > 0 && diff <= 2 * 60 * 60 * 1000L) {
                Logger2.INSTANCE.w("PingCtUtil", "checkHighLoad  2小时高负载冷却中 仅过了 : " + diff / 1000 / 60 + " 分钟");
                return false;
            }
        }
        // Clearing to 0 after expiry makes later calls skip both windows until a new high-load
        // time is stored.
        if (highLoadCpuTime > 0) {
            // 冷却已过，清理记录
            SpUtils.setHighLoadCpuTime(fromPosition, 0L);
        }
        return true;
    }


    /**
     * Ping 每日限制次数
     *
     * @return true 通过 false 拦截
     */
    private static boolean checkLimitedTimes(String pid) {
        long time = SpUtils.getPingOkTime(pid);
        boolean isPassed = true;
        if (time > 0) {
            // 上一次ping成功的日期
            String lastPingDateTime = app.util.StringUtil.formatDate(time);
            // 当前日期
            String nowDateTime = app.util.StringUtil.formatDate(System.currentTimeMillis());

            Logger2.INSTANCE.i("PingCtUtil", "checkLimitedTimes 上次ping ? " + lastPingDateTime + " ，当前时间： " + nowDateTime);
            // Blocked only when the formatted date of the last successful ping equals that of now,
            // so at most one success passes per formatted date.
            isPassed = !TextUtils.equals(lastPingDateTime, nowDateTime);
        }

        Logger2.INSTANCE.i("PingCtUtil", "checkLimitedTimes 当天是否可以ping ? " + isPassed);
        return isPassed;
    }

    /**
     * 判断是否是限制用户
     *
     * @return true : 需要限制
     */
    public static boolean isLimitedUser() {
        long limitedTime = SpUtils.getPingLimitedStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(limitedTime);
        //把时分秒设置为 23:59:59:999;
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        // 当天结束时间 + 3天
        long futureLimitedTime = calendar.getTimeInMillis() + 3 * 24 * 60 * 60 * 1000L;
        long currentTimeMillis = System.currentTimeMillis();
        boolean isPayLimited;
        // 当前时间 大于 结束时间
        if (currentTimeMillis > futureLimitedTime) {
            isPayLimited = true;
        } else {
            isPayLimited = false;
        }
        if (isPayLimited) {
            Logger2.INSTANCE.w("PingCtUtil", "isLimitedUser 开始时间：" + app.util.StringUtil.formatDateTime(currentTimeMillis)
                    + " , 达到限制时间的日期 " + app.util.StringUtil.formatDateTime(futureLimitedTime) + ", 达到限制条件");
        }
        return isPayLimited;
    }

    /**
     * 位置2直接通过；限制用户需先满足每日限制，再按高峰策略判断
     *
     * @return true 通过 false 拦截
     */
    public static boolean canPing(String pid, String pingLocation) {
        // Location "2" skips both the limited-user and rush-hour checks; its own 10-second
        // cooldown is applied in checkPing.
        if (TextUtils.equals(pingLocation, "2")) {
            return true;
        }
        boolean notLimitedUser = !isLimitedUser();
        if (notLimitedUser) {
            // 不限制直接处理
            return checkLimitedUser();
        }
        if (!checkLimitedTimes(pid)) {
            // 当天已经ping成功过一次
            return false;
        }

        return checkLimitedUser();
    }


    /**
     * 检查是否应该ping1or3 方式
     *
     * @return true:通过 false:不通过
     */
    public static boolean checkPing1And3Ct(String pid) {
        long ct = SpUtils.getPingCtTime13(pid);
        if (coolDownMillis <= 0L){
            // nextInt(3) gives 0 to 2, so the cooldown is 15, 16 or 17 minutes and stays fixed
            // until recordPingTime zeroes it.
            int loadTime = new Random().nextInt(3) + 15;
            coolDownMinutes = loadTime;
            coolDownMillis = loadTime * 60 * 1000L;
        }
        // The absolute difference also blocks when the stored time lies ahead of the clock.
        // Example: with a 17-minute cooldown, a ping recorded 16 minutes ago is blocked and one
        // recorded 18 minutes ago passes.
        long diff = Math.abs(System.currentTimeMillis() - ct);
        // 15~17分钟
        if (diff <= coolDownMillis) {
            Logger2.INSTANCE.w("PingCtUtil", "checkPing1And3Ct 亮屏或三方 " + coolDownMinutes + "分钟冷却中 仅过: " + diff / 1000 / 60 + " 分钟 ");
            return false;
        }
        return true;
    }

    /**
     * Applies the rush-hour hold-back from a fixed JSON condition: outside the windows the call
     * passes, inside them a random share is blocked, and any parse error lets the call through.
     */
    private static boolean checkLimitedUser(){
        try {
            // 高峰分发条件
            String strCondition = "{\"rushHour\":\"00:00,01:59|07:00,09:59|13:00,14:59\",\"percent\":\"30\"}";
            JSONObject jsonObject = new JSONObject(strCondition);
            String rushHour = jsonObject.getString("rushHour");
            int percent = jsonObject.getInt("percent");
            if (!app.util.StringUtil.isNotEmpty(rushHour)) {
                // 未设置高峰时间段，不进行离散
                return true;
            }
            if (!isInRushHour(rushHour)) {
                // 不在高峰时间段内，不进行离散
                return true;
            }
            Random random = new Random();
            int randomInt = random.nextInt(100);
            // nextInt(100) yields 0 to 99 and only values above 30 pass, so 31 of 100 outcomes
            // block inside a window.
            if (randomInt > percent) {
                return true;
            }
            Logger2.INSTANCE.i("PingCtUtil", "checkLimitedUser 条件不符合在高峰时段内及在影响比例中 : " + randomInt + " ,离散策略 : " + strCondition);
            return false;
        } catch (Exception e) {
            // 为空 异常 等等，直接通过分发
            return true;
        }
    }

    private static boolean isInRushHour(String rushHour) {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight with inclusive bounds, so 09:59 is 599 and still falls inside the
        // 07:00 to 09:59 window (420 to 599).
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (String window : rushHour.split("\\|")) {
            String[] range = window.split(",");
            // Windows without exactly one comma are skipped; a missing colon or a non-number
            // throws, which checkLimitedUser catches and treats as a pass.
            if (range.length != 2) {
                continue;
            }
            String[] start = range[0].trim().split(":");
            String[] end = range[1].trim().split(":");
            int startMinutes = Integer.parseInt(start[0].trim()) * 60 + Integer.parseInt(start[1].trim());
            int endMinutes = Integer.parseInt(end[0].trim()) * 60 + Integer.parseInt(end[1].trim());
            if (minutes >= startMinutes && minutes <= endMinutes) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查内部桌面触发pingCt2的逻辑，10秒内不得重复分发一次。
     *
     * @return true：通过，false：不通过
     */
    private static boolean checkPing2Ct(String pid) {
        long lastLoadTime = SpUtils.getPingCtTime2(pid);
        long diff = Math.abs(System.currentTimeMillis() - lastLoadTime);
        // 10秒间隔
        if (diff <= 10 * 1000L) {
            Logger2.INSTANCE.w("PingCtUtil", "checkPing2Ct 小窝返回桌面 10秒冷却中 : " + diff / 1000 + " 秒");
            return false;
        }
        return true;
    }

    /**
     * 按上报位置检查冷却时间
     *
     * @param pingLocation 2：小窝返回桌面；其他：亮屏或三方
     */
    public static boolean checkPing(String pid, String pingLocation) {
        if (TextUtils.equals("2", pingLocation)) {
            return checkPing2Ct(pid);
        }
        return checkPing1And3Ct(pid);
    }

    /**
     * 记录正在Ping的状态
     */
    public static void markPingState() {
        pingState = true;
        pingStateTime = System.currentTimeMillis();
    }

    private static void resetPingStateIfExpired() {
        // The absolute difference clears a state older than 5 seconds or one stamped ahead of the
        // clock; a pingStateTime of 0 is always cleared.
        if (Math.abs(System.currentTimeMillis() - pingStateTime) > 5 * 1000L) {
            resetPingState();
        }
    }

    /**
     * 检查防抖动 ping状态
     *
     * @return 现在可否请求
     */
    public static boolean acquirePingDebounce() {
        // Stale ping state is cleared first. The debounce passes only when more than 5 seconds
        // have gone since the last passing call, and only a passing call moves debounceTime, so
        // rejected calls do not extend the window.
        resetPingStateIfExpired();
        boolean canPing = false;
        long currentTimeMillis = System.currentTimeMillis();
        long diff = Math.abs(currentTimeMillis - debounceTime);
        Logger2.INSTANCE.i("PingCtUtil", "pingDebounce 请求防抖动 : " + (diff > 5 * 1000L));
        if (diff > 5 * 1000L) {
            canPing = true;
            debounceTime = currentTimeMillis;
        }
        return canPing;
    }

    /**
     * 重置Ping状态
     */
    public static void resetPingState() {
        Logger2.INSTANCE.i("PingCtUtil", "resetPingStateAndTime pingState " + pingState);
        pingState = false;
        pingStateTime = 0L;
    }

    /**
     * 记录限制Ping判断的开始时间
     */
    public static void setLimitedStartTime(String pid) {
        Logger2.INSTANCE.i("PingCtUtil", "setLimitedStartTime 设置限制Ping判断开始计时：" + pid);
        // isLimitedUser reads this time and treats the user as limited once the end of this call's
        // day plus 3 days has passed.
        SpUtils.setPingLimitedStartTime(System.currentTimeMillis());
    }

    /**
     * 设置当前的Ping 时间
     */
    public static void recordPingTime(String pid, String pingLocation) {
        long currentTimeMillis = System.currentTimeMillis();
        if (TextUtils.equals(pingLocation, "2")) {
            SpUtils.setPingCtTime2(pid, currentTimeMillis);
        } else {
            // 注意：每次发生record后 强制重新赋值
            coolDownMillis = 0;
            SpUtils.setPingCtTime13(pid, currentTimeMillis);
        }
    }

}
