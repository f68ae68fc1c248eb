/*
 * Helpers for a spinner-style TimePicker. One walks its view tree to recolour the divider of each
 * NumberPicker wheel it finds. The other sets hour and minute through whichever API the running
 * Android version offers.
 */
package com.fennovel.app.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * TimePicker（滚轮样式）工具
 */
public class TimePickerUtil {

    /** 把滚轮的分隔线改成 colorResId 的颜色 */
    public static void setTimePickerDividerColor(Context context, TimePicker timePicker, int colorResId) {
        setDividerColor(timePicker, new ColorDrawable(ContextCompat.getColor(context, colorResId)));
    }

    private static void setDividerColor(View view, ColorDrawable divider) {
        if (view instanceof NumberPicker) {
            try {
                // mSelectionDivider is a private NumberPicker field reached by reflection. If it
                // is absent or cannot be set, the error is printed and that wheel keeps its own
                // divider.
                Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                field.setAccessible(true);
                field.set(view, divider);
                // Forces a redraw so the new divider is painted.
                view.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursing through every child finds wheels nested at any depth, and all of them
            // share the one ColorDrawable.
            for (int i = 0; i < group.getChildCount(); i++) {
                setDividerColor(group.getChildAt(i), divider);
            }
        }
    }

    /** 设置时间（各 API 版本通用） */
    @SuppressWarnings("deprecation")
    public static void setTimePickerTime(TimePicker timePicker, int hour, int minute) {
        // setHour and setMinute exist from API 23 on; older versions only have the deprecated
        // setters.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }
}
