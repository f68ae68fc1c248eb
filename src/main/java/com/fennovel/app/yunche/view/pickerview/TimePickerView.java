/*
 * Builds three NumberPickers side by side, in year, month, day order and of equal width, all
 * reporting to this view's onValueChange. A change to the year or month first caps the day wheel
 * at that month's length. Then the current three values go to the listener from setCallBack, if
 * one is set.
 */
package com.fennovel.app.yunche.view.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮，初始为今天。任一滚轮改变后把当前的年、月（1..12）、日交给
 * setCallBack 设置的监听的 onChangeListner。
 */
public class TimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    private NumberPicker mYear;
    private NumberPicker mMonth;
    private NumberPicker mDay;
    private OnDateSetListener mCallBack;

    public TimePickerView(Context context) {
        super(context);
        initViews(context);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        mYear = addPicker(context, MIN_YEAR, MAX_YEAR, today.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence the +1 so the wheel shows 1..12.
        mMonth = addPicker(context, 1, 12, today.get(Calendar.MONTH) + 1);
        mDay = addPicker(context, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH),
                today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        // The range is set before the value so that the value falls inside it.
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Keeps the picker's inner text field from taking focus, so values change only by
        // scrolling.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setCallBack(OnDateSetListener callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker != mDay) {
            // 换年或换月后，日的上限随当月天数变化
            Calendar c = Calendar.getInstance();
            // clear() drops the current time fields, so only the year and month set next decide
            // the month length. The -1 turns the wheel's 1..12 back into Calendar's 0..11.
            c.clear();
            c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
            // Example: the day is 31 in January and the month is changed to February 2023, which
            // gives a max of 28. NumberPicker lowers a value above the new max to that max, so the
            // callback below reports 28.
            mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        if (mCallBack != null) {
            mCallBack.onChangeListner(mYear.getValue(), mMonth.getValue(), mDay.getValue());
        }
    }
}
