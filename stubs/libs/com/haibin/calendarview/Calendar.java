// Small stand-in replacement for haibin CalendarView written for this project (not the library's code).
package com.haibin.calendarview;

import java.util.Locale;

/**
 * One day (month 1-based) with an optional scheme mark. toString() is "yyyyMMdd", the key of the
 * map given to CalendarView.setSchemeDate.
 */
public class Calendar {
    private int year;
    private int month;
    private int day;
    private String scheme;
    private int schemeColor;
    /** Set by CalendarView: whether the day belongs to the month it shows. */
    boolean currentMonth;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    /** Whether this is today's date. */
    public boolean isCurrentDay() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1
                && day == now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Whether the day belongs to the month the calendar shows (not one of the days around it). */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /** No lunar calendar is kept, so the lunar line stays empty. */
    public String getLunar() {
        return "";
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
