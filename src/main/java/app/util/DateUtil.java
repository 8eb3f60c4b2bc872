/*
 * Checks whether the current local hour falls inside a daytime window, and formats a count of
 * seconds as a clock string or a day number.
 */
package app.util;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;

import logging.Logger;

/**
 * Description: 时间相关类
 */
public class DateUtil {

    /**
     * @param startTimeStr 起始小时
     * @param endTimeStr   结束小时
     */
    public static boolean isDaytime(String startTimeStr, String endTimeStr) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The defaults are replaced only when neither string is null. Each non-empty string is
        // then parsed on its own, and a non-numeric value throws NumberFormatException.
        int startTime = 7;
        int endTime = 19;
        //默认起始时间7点，默认结束时间19点
        if (startTimeStr != null && endTimeStr != null) {
            if (!TextUtils.isEmpty(startTimeStr)) {
                startTime = Integer.parseInt(startTimeStr);
            }
            if (!TextUtils.isEmpty(endTimeStr)) {
                endTime = Integer.parseInt(endTimeStr);
            }
        }

        // The window includes the start hour and excludes the end hour, so with the defaults 7:00
        // through 18:59 count as daytime. If start is not below end, for example 22 to 6, no hour
        // matches.
        boolean isDayTime = hour >= startTime && hour < endTime;
        Logger.INSTANCE.i("DateUtil", "changBgImgByTime --------------------startTime： ： " + startTime + " ,endTime : " + endTime + ",当前小时数： ： " + hour + " ,白天 : " + isDayTime);
        return isDayTime;
    }

    /**
     * 将秒格式化成时间
     *
     * @param second 需要格式化的秒数
     * @return 对应的时间字符串
     */
    public static String formatDuration(int second) {
        // Under 86400 seconds the result is hh:mm:ss, so 3725 gives "01:02:05". From one full day
        // on, it is the 1-based day count, so 86400 and 90000 both give "2".
        long milliSecond = second * 1000L;
        long days = 1000L * 60 * 60 * 24;
        if (milliSecond < days) {
            int hour = second / 3600;
            int minutes = (second % 3600) / 60;
            int sec = second % 60;
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minutes, sec);
        } else {
            // 超过1天时，显示为 d,d+1 ,d+n
            int leftDay = (int) (milliSecond / days);
            return String.valueOf(leftDay + 1);
        }
    }

}
