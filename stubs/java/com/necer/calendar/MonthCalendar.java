// Stand-in for NCalendar's MonthCalendar: a view showing one month (Sunday first) between a first and
// last allowed day. A tap on a day chooses it, a tap on the left or right third of the title row
// turns the month; each change tells OnCalendarChangedListener the month shown and the chosen day
// (a joda LocalDate, or null when none of that month is chosen).
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.InnerPainter;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class MonthCalendar extends BaseCalendar {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final InnerPainter mPainter;
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTitleHeight;
    private final float mWeekHeight;
    private final float mRowHeight;
    private SelectedModel mSelectedModel = SelectedModel.SINGLE_SELECTED;
    private OnCalendarChangedListener mListener;
    private LocalDate mStartDate = new LocalDate(1901, 1, 1);
    private LocalDate mEndDate = new LocalDate(2099, 12, 31);
    /** 当前显示月份的第一天 */
    private LocalDate mMonth;
    private LocalDate mSelectedDate;

    private final Runnable mNotify = new Runnable() {
        @Override
        public void run() {
            notifyCalendarChanged();
        }
    };

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTitleHeight = 40 * density;
        mWeekHeight = 28 * density;
        mRowHeight = 44 * density;
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTextSize(15 * density);
        mTitlePaint.setColor(Color.parseColor("#333333"));
        mPainter = new InnerPainter(this);
        mSelectedDate = new LocalDate();
        mMonth = mSelectedDate.withDayOfMonth(1);
    }

    public void setSelectedMode(SelectedModel selectedModel) {
        mSelectedModel = selectedModel;
        if (selectedModel == SelectedModel.SINGLE_UNSELECTED) {
            mSelectedDate = null;
        }
        invalidate();
    }

    /**
     * Days from startDate to endDate can be chosen; the month of initializeDate is shown, and in
     * SINGLE_SELECTED mode that day is chosen (today when initializeDate is null, as in the library).
     * The listener hears of it once the view is shown.
     */
    public void setDateInterval(String startDate, String endDate, String initializeDate) {
        mStartDate = InnerPainter.DAY_FORMAT.parseLocalDate(startDate);
        mEndDate = InnerPainter.DAY_FORMAT.parseLocalDate(endDate);
        LocalDate initial = initializeDate == null ? new LocalDate() : InnerPainter.DAY_FORMAT.parseLocalDate(initializeDate);
        mMonth = initial.withDayOfMonth(1);
        mSelectedDate = mSelectedModel == SelectedModel.SINGLE_SELECTED ? initial : null;
        invalidate();
        removeCallbacks(mNotify);
        post(mNotify);
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        mListener = listener;
    }

    /** Shows the month of date and chooses it, when it lies in the interval. */
    public void jumpDate(String date) {
        LocalDate day = InnerPainter.DAY_FORMAT.parseLocalDate(date);
        if (isEnabled(day)) {
            mMonth = day.withDayOfMonth(1);
            mSelectedDate = day;
            changed();
        }
    }

    public InnerPainter getCalendarPainter() {
        return mPainter;
    }

    public List<LocalDate> getCurrectSelectDateList() {
        List<LocalDate> list = new ArrayList<>();
        if (mSelectedDate != null) {
            list.add(mSelectedDate);
        }
        return list;
    }

    private boolean isEnabled(LocalDate day) {
        return !day.isBefore(mStartDate) && !day.isAfter(mEndDate);
    }

    /** The Sunday that starts the first row of the month shown. */
    private LocalDate firstShownDay() {
        return mMonth.minusDays(mMonth.getDayOfWeek() % 7);
    }

    private void changed() {
        invalidate();
        notifyCalendarChanged();
    }

    private void notifyCalendarChanged() {
        if (mListener != null) {
            LocalDate day = mSelectedDate != null && mSelectedDate.withDayOfMonth(1).equals(mMonth) ? mSelectedDate : null;
            mListener.onCalendarChange(this, mMonth.getYear(), mMonth.getMonthOfYear(), day);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mTitleHeight + mWeekHeight + 6 * mRowHeight);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float textOffset = -(mTitlePaint.descent() + mTitlePaint.ascent()) / 2;
        canvas.drawText(mMonth.toString("yyyy年MM月"), getWidth() / 2f, mTitleHeight / 2 + textOffset, mTitlePaint);
        if (mMonth.isAfter(mStartDate)) {
            canvas.drawText("<", cellWidth / 2, mTitleHeight / 2 + textOffset, mTitlePaint);
        }
        if (mMonth.plusMonths(1).isBefore(mEndDate.plusDays(1))) {
            canvas.drawText(">", getWidth() - cellWidth / 2, mTitleHeight / 2 + textOffset, mTitlePaint);
        }
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), mTitleHeight + mWeekHeight / 2 + textOffset, mTitlePaint);
        }
        LocalDate day = firstShownDay();
        RectF rect = new RectF();
        for (int i = 0; i < 42; i++, day = day.plusDays(1)) {
            float top = mTitleHeight + mWeekHeight + (i / 7) * mRowHeight;
            rect.set(cellWidth * (i % 7), top, cellWidth * (i % 7 + 1), top + mRowHeight);
            mPainter.drawDay(canvas, rect, day, day.withDayOfMonth(1).equals(mMonth), isEnabled(day), day.equals(mSelectedDate));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTap(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    /**
     * Months change here only through a tap on the outer thirds of the drawn title row. The
     * library's month calendar is a pager whose months change by swiping.
     */
    private void onTap(float x, float y) {
        if (y < mTitleHeight) {
            LocalDate month = x < getWidth() / 3f ? mMonth.minusMonths(1)
                    : x > getWidth() * 2 / 3f ? mMonth.plusMonths(1) : mMonth;
            if (!month.equals(mMonth) && !month.plusMonths(1).minusDays(1).isBefore(mStartDate) && !month.isAfter(mEndDate)) {
                mMonth = month;
                changed();
            }
            return;
        }
        if (y < mTitleHeight + mWeekHeight) {
            return;
        }
        int row = (int) ((y - mTitleHeight - mWeekHeight) / mRowHeight);
        int column = (int) (x / (getWidth() / 7f));
        if (row > 5 || column > 6) {
            return;
        }
        LocalDate day = firstShownDay().plusDays(row * 7 + column);
        if (!isEnabled(day)) {
            return;
        }
        boolean unselect = mSelectedModel == SelectedModel.SINGLE_UNSELECTED && day.equals(mSelectedDate);
        mSelectedDate = unselect ? null : day;
        mMonth = day.withDayOfMonth(1);
        changed();
    }
}
