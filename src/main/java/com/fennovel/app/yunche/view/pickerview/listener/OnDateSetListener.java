package com.fennovel.app.yunche.view.pickerview.listener;

import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;

/**
 * 日期选择的回调。
 */
public interface OnDateSetListener {

    /**
     * 在 TimePickerDialog 里确定了日期。
     */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);

    /**
     * TimePickerView 的年、月（1..12）、日每次滚动改变时回调。
     */
    void onChangeListner(int year, int month, int day);
}
