/*
 * Lists vehicle alarms using two row kinds: status "25" becomes a blank placeholder row and any
 * other status an alarm row. getView does its own inflation and view recycling per row kind,
 * creating holders only for alarm rows. bindDataToView shows one of two blocks: a tamper block for
 * status "60", or a normal block with a label chosen by status code and either the address or the
 * IMEI beneath it.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class VehicleAlarmAdapter extends BaseViewHolderAdapter<AlarmInfo, VehicleAlarmAdapter.ViewHolder> {

    public VehicleAlarmAdapter(Context ctx, ImageHelper iHelper) {
        super(ctx, iHelper);
    }

    @Override
    public VehicleAlarmAdapter.ViewHolder createAndBindViewHolder(View view, int pos) {
        VehicleAlarmAdapter.ViewHolder holder = new ViewHolder();
        // Blank rows get an empty holder, as their layout has no views to bind.
        if (getItemViewType(pos) == 0) {
            holder.ivAlarmType = (ImageView) view.findViewById(R.id.iv_alarm_type);
            holder.tvAlaramTime = (TextView) view.findViewById(R.id.tv_alarm_time);
            holder.llCarTheftAlarm = (LinearLayout) view.findViewById(R.id.ll_car_theft_alarm);
            holder.llNormalAlarm = (LinearLayout) view.findViewById(R.id.ll_normal_alarm);
            holder.tvAlaramType = (TextView) view.findViewById(R.id.tv_alarm_type);
            holder.tvAlarmImei = (TextView) view.findViewById(R.id.tv_alarm_imei);
            holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
        }
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View item = convertView;
        switch (viewType) {
            case 0: {
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    item = mInflater.inflate(R.layout.item_lv_vehicle_alarm, null, false);
                    viewHolder = createAndBindViewHolder(item, position);
                    item.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // 绑定数据
                bindDataToView(viewHolder, this.mDatas.get(position), position);
                break;
            }
            // Blank rows inflate an empty layout and bind no data.
            case 1: {
                BlankHolder blankHolder = null;
                if (convertView == null) {
                    blankHolder = new BlankHolder();
                    item = mInflater.inflate(R.layout.layout_null, null, false);
                    item.setTag(blankHolder);
                } else {
                    blankHolder = (BlankHolder) convertView.getTag();
                }
                break;
            }
            default:
                break;
        }
        return item;
    }

    @Override
    public void bindDataToView(ViewHolder viewHolder, AlarmInfo d, int position) {
        String imei = d.imei;
        String alarmType = d.status;
        String statusName = d.statusName;
        String alarmTime = d.pushTime;
        viewHolder.tvAlaramTime.setText(alarmTime);
        // Status "60" shows the warning icon and the tamper block and hides the normal block;
        // other statuses do the reverse.
        if (alarmType.equals("60")) {//防拆报警
            viewHolder.ivAlarmType.setImageResource(R.drawable.icon_msg_warming);
            viewHolder.llNormalAlarm.setVisibility(View.GONE);
            viewHolder.llCarTheftAlarm.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivAlarmType.setImageResource(R.drawable.icon_msg_bell);
            viewHolder.llNormalAlarm.setVisibility(View.VISIBLE);
            viewHolder.llCarTheftAlarm.setVisibility(View.GONE);
            String name;
            // Known status codes get a fixed label, and any other code falls back to the server's
            // statusName; e.g. status "9" shows a fixed label whatever statusName says.
            switch (alarmType) {
                case "6":
                    name = "车辆超速";
                    break;
                case "9":
                    name = "车辆异常移动";
                    break;
                case "192":
                    name = "车辆非法移动";
                    break;
                case "3":
                    name = "车辆异常震动";
                    break;
                case "2":
                    name = "设备断电";
                    break;
                case "44":
                    name = "车辆发生碰撞";
                    break;
                case "90":
                    name = "车辆电量较低，请及时充电";
                    break;
                default:
                    name = statusName;
                    break;
            }
            viewHolder.tvAlaramType.setText(name);
            // For fence alarms, matched by that term inside statusName, the second line shows the
            // address instead of the IMEI.
            if (statusName.contains("围栏")) {
                viewHolder.tvAlarmImei.setText(d.addr);
            } else {
                viewHolder.tvAlarmImei.setText("IMEI：" + imei);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1, or recycled rows could be
        // handed to the wrong branch.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the status with equals, so every alarm needs a non-null status.
        String alarmType = mDatas.get(position).status;
        // 类型25显示为空白项
        return alarmType.equals("25") ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is reloaded.
        return position;
    }

    class ViewHolder {
        ImageView ivAlarmType;
        TextView tvAlaramTime;//告警时间
        LinearLayout llCarTheftAlarm;//防拆报警
        LinearLayout llNormalAlarm;//普通报警
        TextView tvAlaramType;//告警类型
        TextView tvAlarmImei;//Imei
        RelativeLayout rlItem;
    }

    class BlankHolder {
    }

    @Override
    public View createItemView(LayoutInflater inflater, int pos) {
        return null;
    }
}
