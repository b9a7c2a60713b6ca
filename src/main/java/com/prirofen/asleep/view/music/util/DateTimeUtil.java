/*
 * Converts between epoch milliseconds and local-time text in two patterns, and does minute
 * arithmetic on full-pattern strings. Each call builds its own SimpleDateFormat with the default
 * locale and time zone.
 */
package com.prirofen.asleep.view.music.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具，字符串时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateTimeUtil {

    private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_YMDHM = "yyyy-MM-dd HH:mm";

    public static String formatDateTime(long time) {
        return new SimpleDateFormat(FORMAT_FULL, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 两个时间相差的分钟数
     */
    public static long getInterval(String startTime, String endTime) {
        // Integer division truncates toward zero: a 119 s gap gives 1, and an end before the start
        // gives a negative count.
        return (stringParserLong(endTime) - stringParserLong(startTime)) / (60 * 1000);
    }

    /**
     * 分钟数转为 “x小时x分钟”
     */
    public static String minToTime(long min) {
        // For example, 135 gives "2小时15分钟" and 45 gives "45分钟".
        long hour = min / 60;
        long minute = min % 60;
        if (hour > 0) {
            return hour + "小时" + minute + "分钟";
        }
        return minute + "分钟";
    }

    /**
     * 时间字符串转毫秒，格式不对返回 0
     */
    public static long stringParserLong(String time) {
        // Because a bad string counts as 0 ms, getInterval then measures from epoch zero.
        try {
            return new SimpleDateFormat(FORMAT_FULL, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String getYMDHM(long time) {
        return new SimpleDateFormat(FORMAT_YMDHM, Locale.getDefault()).format(new Date(time));
    }

    public static String getCurrentDate() {
        return getYMDHM(System.currentTimeMillis());
    }

    /**
     * 毫秒转为 mm:ss
     */
    public static String getMmSs(long time) {
        long second = time / 1000;
        // Minutes are not capped at 59: 3725000 ms gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    /**
     * 当前时间，用于日志
     */
    public static String getCurrentDateTime() {
        return formatDateTime(System.currentTimeMillis());
    }

    /**
     * 当前时间到指定时间的分钟数
     */
    public static long getTimeInterval(String time) {
        // Formatting the current time drops its milliseconds; the result is positive when time
        // lies ahead.
        return getInterval(formatDateTime(System.currentTimeMillis()), time);
    }
}
