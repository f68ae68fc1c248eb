package com.fennovel.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转
 */
public class DateToStringUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * "yyyy-MM-dd HH:mm:ss" to epoch ms; null or text that does not parse gives 0.
     */
    public static long dateStr2Long(String dateStr) {
        try {
            return new SimpleDateFormat(DEFAULT_PATTERN, Locale.US).parse(dateStr).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String longToDateFormat(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * A null or empty pattern means "yyyy-MM-dd HH:mm:ss".
     */
    public static String timeStamp2Date(long time, String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            pattern = DEFAULT_PATTERN;
        }
        return longToDateFormat(time, pattern);
    }
}
