/*
 * Static helpers that convert sp and dp values to pixels with the context's display metrics,
 * format distances and byte counts, and mask the middle of an 11-character phone string; the
 * methods share no state.
 */
package com.fennovel.app.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CalcUtils {
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 15 sp
        // at scaledDensity 1.5 gives 22.5 + 0.5 = 23.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static double metre2KiloMe(long distance) {
        // Rounds metres to kilometres with two decimals: 12345 becomes 1234.5, rounds to 1235,
        // then 12.35.
        float mile = Math.round(distance / 10.0f) / 100.0f;
        // Locale.US keeps a dot as the decimal separator, so Double.valueOf can parse the
        // formatted text.
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(format.format(mile));
    }

    public static String setSize(Long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        //如果大于1G
        if (size / (1024 * 1024 * 1024) >= 1) {
            return format.format((float)size / (1024 * 1024 * 1024)) + "GB";
        }

        //如果大于1M
        if (size / (1024 * 1024) >= 1) {
            return format.format((float)size / (1024 * 1024)) + "MB";
        }
        //如果大于1K
        if (size / 1024 >= 1) {
            // For example 1536 gives 1.50KB; unlike metre2KiloMe, this format uses the default
            // locale's separator.
            return format.format((float)size / 1024) + "KB";
        }
        return size + "B";
    }

    /**
     * 文件大小处理
     *
     * @param dataLen
     *            文件大小
     * @return 格式化后的大小
     */
    public static String formatDataSize(long dataLen) {
        String fileSizeValue;
        if (dataLen < (1024 * 1024)) {
            // Below 1 MiB the KiB count is truncated, so 1500 bytes prints as 1K.
            fileSizeValue = String.format("%dK", (dataLen / 1024));
        } else {
            fileSizeValue = String.format("%.1fM", (dataLen / (1024 * 1024.0)));
        }
        return fileSizeValue;
    }

    public static String phoneRepStars(String phoneNum){
        // Keeps the first three and last four characters, so abcdefghijk becomes abc****hijk;
        // other lengths come back unchanged, and null throws.
        if (phoneNum.length() == 11){
            String s1 = phoneNum.substring(0, 3);
            String s2 = phoneNum.substring(7);
            return s1 + "" +
                    "****" + "" + s2;
        }
        return phoneNum;
    }
}
