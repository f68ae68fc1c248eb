/*
 * Binds alarm types to rows that each hold a label and a check box. The ViewHolder keeps both
 * views, so binding only sets the text and the checked state.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * 告警类型筛选列表（FiltrateActivity）：每行告警类型 + 勾选框，alarmConfig 为 "0" 时不勾。
 * 勾选框不接收点击，由 FiltrateActivity 的行点击切换 alarmConfig 后重新 setData。
 */
public class FillAdapter extends BaseViewHolderAdapter<AlarmTypeEntity, FillAdapter.ViewHolder> {

    public FillAdapter(Context context) {
        // Passes null for the image helper, and these rows load no images.
        super(context, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_fill_alarm_type, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View row, int position) {
        ViewHolder vh = new ViewHolder();
        vh.alarmType = (TextView) row.findViewById(R.id.tv_fill_alarm_type);
        vh.alarmCheck = (CheckBox) row.findViewById(R.id.cb_fill_alarm_type);
        return vh;
    }

    @Override
    public void bindDataToView(ViewHolder vh, AlarmTypeEntity item, int position) {
        vh.alarmType.setText(item.getValue());
        // The box is checked for any value other than "0", including null: "1" checks it and "0"
        // clears it.
        vh.alarmCheck.setChecked(!"0".equals(item.getAlarmConfig()));
    }

    public class ViewHolder {
        public TextView alarmType;
        public CheckBox alarmCheck;
    }
}
