/*
 * A DialogFragment whose whole content is a TimePickerView.
 */
package com.fennovel.app.yunche.view.pickerview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以对话框显示 TimePickerView 的日期选择框。应用里只把它当作
 * OnDateSetListener.onDateSet 的参数类型。
 */
public class TimePickerDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is built each time the dialog creates its view, so the wheels start at today,
        // and no OnDateSetListener is attached to the view here.
        return new TimePickerView(inflater.getContext());
    }
}
