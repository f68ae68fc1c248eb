/*
 * Binds alarm receive settings to list rows, each showing the entity's value as a label and a
 * checkbox that is checked unless its alarm config is "0". The three overrides give
 * BaseViewHolderAdapter its row layout, view lookup and data binding. Checkbox taps are sent to
 * the CallBack given through setCallBasck, along with the entity, position and view holder.
 * setAlarmConfig writes a new config into the stored entity, so the next bind shows the change.
 */
package com.fennovel.app.modules.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class AlarmRecSettingAdapter extends BaseViewHolderAdapter<AlarmReceiveEntity, AlarmRecSettingAdapter.ViewHolder> {
    private Context mActivity;
    private CallBack callBasck;

    public AlarmRecSettingAdapter(Context context) {
        super(context, null);
        this.mActivity = context;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.alarm_receive_setting_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View convertView, int position) {
        ViewHolder vh = new ViewHolder();
        vh.alarmType = (TextView) convertView.findViewById(R.id.alarm_receive_setting_item_tv);
        vh.alarmStatu = (CheckBox) convertView.findViewById(R.id.alarm_receive_setting_item_cb);
        // Default label; bindDataToView replaces it with the entity's value.
        vh.alarmType.setText(mLanguageUtil.getString("common_msg_alarm_text"));
        return vh;
    }

    @Override
    public void bindDataToView(ViewHolder vh, AlarmReceiveEntity pEntity, int position) {
        vh.alarmType.setText(pEntity.getValue());
        // Any value other than "0", including null, is shown as checked.
        if ("0".equals(pEntity.getAlarmConfig())) {
            vh.alarmStatu.setChecked(false);
        } else {
            vh.alarmStatu.setChecked(true);
        }
        // The listener is set again on every bind, so a reused row reports its current entity and
        // position rather than those of an earlier row.
        vh.alarmStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBasck != null) {
                    // With no callback set, a tap only toggles the box on screen and leaves the
                    // entity's config unchanged.
                    callBasck.onAlarmClick(pEntity, position, vh);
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
        public void onAlarmClick(AlarmReceiveEntity pEntity, int position, ViewHolder vh);
    }

    /**
     * 设置值
     *
     * @param postion
     * @param key
     */
    public void setAlarmConfig(int postion, String key) {
        // The position must be a valid index into the adapter data; the change is not shown until
        // the row is bound again.
        mDatas.get(postion).setAlarmConfig(key);
    }
}
