/*
 * Binds alarm records into list rows for the alarm screen, with an optional selection mode for
 * picking rows. Rows are inflated in createItemView, their views found once in
 * createAndBindViewHolder and filled per item in bindDataToView. showSelect switches selection
 * mode for every row at once, and each alarm's isSelect flag decides which selection icon it
 * shows.
 */
package com.fennovel.app.modules.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.message.AlarmFragment;

public class AlarmFragmentAdapter extends BaseViewHolderAdapter<AlarmInfo, AlarmFragmentAdapter.ViewHolder> {
    private AlarmFragment mAlarmFragment;
    private boolean isShowSelect = false;

    public AlarmFragmentAdapter(Context ctx, ImageHelper iHelper, AlarmFragment alarmFragment) {
        super(ctx, iHelper);
        mAlarmFragment = alarmFragment;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int pos) {
        // The IMEI caption is set once from the language table when the row is inflated, as it is
        // the same for every row.
        View item = inflater.inflate(R.layout.device_alarm_item, null);
        TextView imei = (TextView) item.findViewById(R.id.tv_imei);
        imei.setText(mLanguageUtil.getString("common_imei_i"));
        return item;
    }

    /**
     * Leaving selection mode clears isSelect on every alarm, so the next time it is entered no
     * rows start out selected.
     */
    public void showSelect(boolean isShow) {
        this.isShowSelect = isShow;
        notifyDataSetChanged();
        if (!isShow && getList() != null) {
            for (AlarmInfo alarmInfo : getList()) {
                alarmInfo.isSelect = false;
            }
        }
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int pos) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.select = (ImageView) view
                .findViewById(R.id.device_alarm_item_check);
        viewHolder.name = (TextView) view
                .findViewById(R.id.device_alarm_title_tv);
        viewHolder.imei = (TextView) view
                .findViewById(R.id.device_alarm_imei_tv2);
        viewHolder.time = (TextView) view
                .findViewById(R.id.device_alarm_time_tv);
        viewHolder.device = (TextView) view
                .findViewById(R.id.device_alarm_device_tv);
        viewHolder.belonguser = (TextView) view.findViewById(R.id.belong_user);
        return viewHolder;
    }

    @SuppressLint("NewApi")
    @Override
    public void bindDataToView(ViewHolder viewHolder, AlarmInfo d, int position) {
        viewHolder.name.setText(d.statusName);
        viewHolder.imei.setText(d.imei);
        viewHolder.time.setText(d.pushTime);
        // Only alarms whose account is null or empty get a visible selection icon; every other row
        // hides it even in selection mode.
        if (isShowSelect && (d.account == null || d.account.isEmpty())) {
            viewHolder.select.setVisibility(View.VISIBLE);
        } else {
            viewHolder.select.setVisibility(View.GONE);
        }

        // The background is set on every bind, even when the icon is hidden, so a recycled row
        // never keeps another alarm's selected look.
        if (d.isSelect) {
            viewHolder.select.setBackground(mCtx.getResources().getDrawable(
                    R.drawable.delete_record_item_select));
        } else {
            viewHolder.select.setBackground(mCtx.getResources().getDrawable(
                    R.drawable.delete_record_item_normal));
        }

        // The car owner wins over the device name, and the line is hidden when both are empty;
        // e.g. an empty owner and a device name "A1" shows "A1".
        String carOwn = d.getCarOwner();
        if (!TextUtils.isEmpty(carOwn)) {
            viewHolder.device.setVisibility(View.VISIBLE);
            viewHolder.device.setText(carOwn);
        } else if (!TextUtils.isEmpty(d.devName)) {
            viewHolder.device.setVisibility(View.VISIBLE);
            viewHolder.device.setText(d.devName);
        } else {
            viewHolder.device.setVisibility(View.GONE);
        }
    }

    class ViewHolder {
        TextView name; // 报警名称
        TextView imei; // imei号
        TextView device;// 车主或设备名称
        TextView belonguser;
        ImageView select; // 删除图标
        TextView time; // 上传时间
    }

}
