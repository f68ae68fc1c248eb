/*
 * Date and time helpers that format the current time, shift a "yyyy-MM" month or today's date by
 * whole months, name a weekday and render a count of seconds as Chinese duration text.
 */
package com.fennovel.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class TimeUtils {

    /**
     * Index 0 is Monday, which matches the (dayOfWeek + 6) % 7 mapping in getWeek.
     */
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private static String format(Calendar calendar, String pattern) {
        // Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /** 今天，"yyyy-MM-dd" */
    public static String getCurDate() {
        return format(Calendar.getInstance(), "yyyy-MM-dd");
    }

    /** 当前时分，"HH:mm" */
    public static String getCurHourMin() {
        return format(Calendar.getInstance(), "HH:mm");
    }

    /** 当前年月，"yyyy-MM" */
    public static String getCurYearMon() {
        return format(Calendar.getInstance(), "yyyy-MM");
    }

    /**
     * The "yyyy-MM" month that lies months before (before = true) or after yearMon.
     */
    public static String getAroundCurYearMon(String yearMon, boolean before, int months) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            // Parsing sets the day to the 1st, so adding months never runs past a month's end. If
            // parsing fails, the calendar keeps the current time and the result is offset from the
            // current month instead.
            calendar.setTime(sdf.parse(yearMon));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: "2023-11" with before false and 3 months gives "2024-02"; with before true it
        // gives "2023-08".
        calendar.add(Calendar.MONTH, before ? -months : months);
        return sdf.format(calendar.getTime());
    }

    /** months 个月前的今天，"yyyy-MM-dd" */
    public static String getDateBeforeMon(int months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day, so on 31 March one month back gives the last day of
        // February.
        calendar.add(Calendar.MONTH, -months);
        return format(calendar, "yyyy-MM-dd");
    }

    /**
     * Weekday name for a Joda day of week: 1 = Monday ... 7 = Sunday.
     */
    public static String getWeek(int dayOfWeek) {
        // 1 maps to index 0 (Monday) and 7 maps to 13 % 7 = 6 (Sunday); 0 also gives Sunday.
        return WEEK[(dayOfWeek + 6) % 7];
    }

    /**
     * Duration text, leading zero units left out: 45 gives "45秒", 125 "2分5秒", 3725 "1小时2分5秒".
     */
    public static String secToTime(long seconds) {
        // Middle units still print when they are zero: 3605 gives "1小时0分5秒", and 0 gives "0秒".
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return hour + "小时" + minute + "分" + second + "秒";
        }
        if (minute > 0) {
            return minute + "分" + second + "秒";
        }
        return second + "秒";
    }
}
