/*
 * Shows a list of vehicles, each row with the vehicle name and a checkbox that is checked unless
 * the vehicle's set flag is "0". It reuses the alarm-receive row layout and fills
 * BaseViewHolderAdapter's inflate, lookup and bind hooks. Checkbox taps go to the CallBack
 * registered through setCallBasck, which receives the vehicle, its index and the row holder.
 */
package com.fennovel.app.modules.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class VehicleAlarmSettingAdapter extends BaseViewHolderAdapter<FilterVehicleInfo, VehicleAlarmSettingAdapter.ViewHolder> {
    private Context mActivity;
    private CallBack callBasck;

    public VehicleAlarmSettingAdapter(Context context) {
        super(context, null);
        this.mActivity = context;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int index) {
        return inflater.inflate(R.layout.alarm_receive_setting_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View convertView, int index) {
        ViewHolder vh = new ViewHolder();
        vh.alarmType = (TextView) convertView.findViewById(R.id.alarm_receive_setting_item_tv);
        vh.alarmStatu = (CheckBox) convertView.findViewById(R.id.alarm_receive_setting_item_cb);
        // Default label; bindDataToView replaces it with the vehicle name.
        vh.alarmType.setText(mLanguageUtil.getString("common_msg_alarm_text"));
        return vh;
    }

    @Override
    public void bindDataToView(ViewHolder vh, FilterVehicleInfo pEntity, int index) {
        vh.alarmType.setText(pEntity.getVehicleName());
        // Only the exact string "0" unchecks the box; null or any other flag value leaves it
        // checked.
        if ("0".equals(pEntity.getSetFlag())) {
            vh.alarmStatu.setChecked(false);
        } else {
            vh.alarmStatu.setChecked(true);
        }
        // Rebinding sets a new listener, so a recycled row reports the vehicle and index it
        // currently shows.
        vh.alarmStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBasck != null) {
                    // The tap toggles the box on screen only; any change to the vehicle's set flag
                    // is left to the callback.
                    callBasck.onAlarmClick(pEntity, index, vh);
                }
            }
        });
    }

    public class ViewHolder {
        public TextView alarmType;
        public CheckBox alarmStatu;

    }

    public void setCallBasck(CallBack callBasck) {
        this.callBasck = callBasck;
    }

    public interface CallBack {
        public void onAlarmClick(FilterVehicleInfo pEntity, int index, ViewHolder vh);
    }
}
