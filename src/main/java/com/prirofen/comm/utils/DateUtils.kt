/*
 * Formats and parses dates with per-call SimpleDateFormat instances in the default locale and time
 * zone, and derives calendar values through a fresh Calendar built by calendarOf. Months are
 * 0-based throughout. The week helpers treat Monday through Sunday as one week: getWeekdayOfWeek
 * builds on getMondayOfWeek, so both always agree on which week a date falls in.
 */
package com.prirofen.comm.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期工具，月份均从 0 开始（与 Calendar.MONTH 一致）
 */
object DateUtils {
    private const val FULL_FORMAT = "yyyy-MM-dd HH:mm:ss"
    private const val SIMPLE_FORMAT = "yyyy-MM-dd"
    private const val MMDD_FORMAT = "MM-dd"
    private const val MMDD_HHMMSS_FORMAT = "MM-dd HH:mm:ss"

    /**
     * A new SimpleDateFormat is built on each call because a single shared instance is not
     * thread-safe.
     */
    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    @JvmStatic
    fun formatDateFullFormat(date: Date): String = formatDate(date, FULL_FORMAT)

    @JvmStatic
    fun formatDateSimpleFormat(date: Date): String = formatDate(date, SIMPLE_FORMAT)

    @JvmStatic
    fun formatDateMMDDFormat(date: Date): String = formatDate(date, MMDD_FORMAT)

    @JvmStatic
    fun formatDateMMDDHHMMSSFormat(date: Date): String = formatDate(date, MMDD_HHMMSS_FORMAT)

    /**
     * 某天 0 点
     */
    @JvmStatic
    fun getDate(year: Int, month: Int, day: Int): Date {
        val calendar = Calendar.getInstance()
        // clear() zeroes every field, so hours, minutes, seconds and milliseconds are 0 rather
        // than taken from the current time.
        calendar.clear()
        calendar.set(year, month, day)
        return calendar.time
    }

    /**
     * 解析失败抛出 ParseException
     */
    @JvmStatic
    fun getDate(dateStr: String, pattern: String): Date = SimpleDateFormat(pattern, Locale.getDefault()).parse(dateStr)!!

    /**
     * A null string becomes empty, which fails to parse and throws ParseException like any other
     * malformed input.
     */
    @JvmStatic
    fun getDateByFullFormat(dateStr: String?): Date = getDate(dateStr ?: "", FULL_FORMAT)

    @JvmStatic
    fun getDateBySimpleFormat(dateStr: String?): Date = getDate(dateStr ?: "", SIMPLE_FORMAT)

    @JvmStatic
    fun getYear(date: Date): Int = calendarOf(date).get(Calendar.YEAR)

    /**
     * Returns 0 for January and 11 for December.
     */
    @JvmStatic
    fun getMonth(date: Date): Int = calendarOf(date).get(Calendar.MONTH)

    @JvmStatic
    fun getCurDays(date: Date): Int = calendarOf(date).get(Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun getCurYear(): Int = getYear(Date())

    @JvmStatic
    fun getCurMonth(): Int = getMonth(Date())

    @JvmStatic
    fun getFirstDayOfMonth(year: Int, month: Int): String = formatDateSimpleFormat(getDate(year, month, 1))

    @JvmStatic
    fun getLastDayOfMonth(year: Int, month: Int): String {
        // Starts from day 1 of the month, then moves to that month's real length; month 1
        // (February) in a leap year gives day 29.
        val calendar = calendarOf(getDate(year, month, 1))
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return formatDateSimpleFormat(calendar.time)
    }

    /**
     * 前后移动 days 天
     */
    @JvmStatic
    fun getSwtichDate(date: Date, days: Int): Date {
        val calendar = calendarOf(date)
        // add rolls across month and year bounds: day 31 of month 0 plus 1 gives day 1 of month 1.
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.time
    }

    /**
     * 是否是今天
     */
    @JvmStatic
    fun isNow(date: Date): Boolean = formatDateSimpleFormat(date) == formatDateSimpleFormat(Date())

    /**
     * 分钟数转为“x小时y分钟”，不足一小时只显示分钟
     */
    @JvmStatic
    fun getHourMinStr(minutes: Int): String {
        // 125 gives "2小时5分钟", and 45 gives only "45分钟".
        val hourStr = if (minutes / 60 == 0) "" else "${minutes / 60}小时"
        return "$hourStr${minutes % 60}分钟"
    }

    @JvmStatic
    fun getMaxDayByYearMonth(date: Date): Int = calendarOf(date).getActualMaximum(Calendar.DAY_OF_MONTH)

    /**
     * 本周周一 0 点（毫秒）
     */
    @JvmStatic
    fun getMondayOfWeek(): Long = getMondayOfWeek(Date())

    /**
     * date 所在周（周一至周日）的周一 0 点（毫秒）
     */
    @JvmStatic
    fun getMondayOfWeek(date: Date): Long {
        val calendar = calendarOf(date)
        // 周日算作一周的最后一天
        val offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
        calendar.add(Calendar.DAY_OF_MONTH, -offset)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * 本周周日 23:59:59（毫秒）
     */
    @JvmStatic
    fun getWeekdayOfWeek(): Long = getWeekdayOfWeek(Date())

    /**
     * date 所在周的周日 23:59:59（毫秒）
     */
    @JvmStatic
    fun getWeekdayOfWeek(date: Date): Long {
        val calendar = calendarOf(Date(getMondayOfWeek(date)))
        calendar.add(Calendar.DAY_OF_MONTH, 7)
        // Monday 00:00 plus 7 days, minus 1000 ms, lands on Sunday 23:59:59.000 of the same week.
        return calendar.timeInMillis - 1000
    }

    private fun calendarOf(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }
}
