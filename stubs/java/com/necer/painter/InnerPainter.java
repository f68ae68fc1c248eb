// Stand-in for NCalendar's InnerPainter, the calendar's default painter: draws one day cell (number,
// chosen-day circle, today's colour, greyed days outside the month or the allowed interval) and a
// dot under the days given to setPointList ("yyyy-MM-dd").
package com.necer.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InnerPainter {
    public static final DateTimeFormatter DAY_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");

    private final View mCalendar;
    private final Set<LocalDate> mPoints = new HashSet<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public InnerPainter(View calendar) {
        mCalendar = calendar;
        mDensity = calendar.getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(15 * mDensity);
    }

    public void setPointList(List<String> pointList) {
        mPoints.clear();
        for (String day : pointList) {
            try {
                mPoints.add(DAY_FORMAT.parseLocalDate(day));
            } catch (IllegalArgumentException e) {
                // 不是日期的项不标点
            }
        }
        mCalendar.invalidate();
    }

    /**
     * Each cell gets only its day number, the circle for the chosen day and the dot. The library's
     * default painter also draws the lunar date, which this stub leaves out.
     */
    public void drawDay(Canvas canvas, RectF rect, LocalDate day, boolean inMonth, boolean enabled, boolean selected) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        int textColor = !inMonth || !enabled ? Color.parseColor("#CCCCCC")
                : day.equals(LocalDate.now()) ? Color.parseColor("#3F7CFF") : Color.parseColor("#333333");
        if (selected) {
            mShapePaint.setColor(Color.parseColor("#3F7CFF"));
            canvas.drawCircle(cx, cy, Math.min(rect.width(), rect.height()) * 0.4f, mShapePaint);
            textColor = Color.WHITE;
        }
        mTextPaint.setColor(textColor);
        canvas.drawText(String.valueOf(day.getDayOfMonth()), cx,
                cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        if (mPoints.contains(day)) {
            mShapePaint.setColor(selected ? Color.WHITE : Color.parseColor("#FF5A5A"));
            canvas.drawCircle(cx, rect.bottom - 7 * mDensity, 2.5f * mDensity, mShapePaint);
        }
    }
}
