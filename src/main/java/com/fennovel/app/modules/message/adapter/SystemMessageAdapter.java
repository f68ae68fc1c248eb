/*
 * Binds system messages into list rows, taking each row's title and icon from the message type and
 * its time and text from the message.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.SystemMessage;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class SystemMessageAdapter extends BaseViewHolderAdapter<SystemMessage, SystemMessageAdapter.ViewHolder> {

    /**
     * Parallel arrays indexed by type - 1, so with four entries each only types 1 to 4 are
     * covered.
     */
    private String[] MSG_TITLE = {"流量不足，请及时充值！", "授权车辆通知", "取消授权通知", "归还车辆通知"};
    private int[] MSG_ICON = {R.drawable.icon_msg_flow_alarm, R.drawable.icon_msg_empower_veh,
            R.drawable.icon_msg_cancel_empower_veh, R.drawable.icon_msg_return_veh};

    public SystemMessageAdapter(Context ctx, ImageHelper iHelper) {
        super(ctx, iHelper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int pos) {
        return inflater.inflate(R.layout.item_lv_system_message, null);
    }

    @Override
    public SystemMessageAdapter.ViewHolder createAndBindViewHolder(View view, int pos) {
        SystemMessageAdapter.ViewHolder holder = new ViewHolder();
        holder.tvMsgTime = (TextView) view.findViewById(R.id.tv_msg_time);
        holder.tvMsgTitle = (TextView) view.findViewById(R.id.tv_msg_title);
        holder.tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        holder.ivMsgIcon = (ImageView) view.findViewById(R.id.iv_alarm_type);
        return holder;
    }

    @Override
    public void bindDataToView(SystemMessageAdapter.ViewHolder viewHolder, SystemMessage d, int position) {
        String tvMsgTime = d.getCreatedDate();
        int ivIcon = d.getType();
        // Type 2 reads index 1 of both arrays; a type below 1 or above 4 throws
        // ArrayIndexOutOfBoundsException.
        String tvMsgTitle = MSG_TITLE[ivIcon - 1];
        String tvMsg = d.getContent();
        int iconRes = MSG_ICON[ivIcon - 1];
        viewHolder.tvMsgTime.setText(tvMsgTime);
        viewHolder.tvMsgTitle.setText(tvMsgTitle);
        viewHolder.tvMsg.setText(tvMsg);
        viewHolder.ivMsgIcon.setImageResource(iconRes);
    }

    public class ViewHolder {
        TextView tvMsgTime;
        TextView tvMsgTitle;
        TextView tvMsg;
        ImageView ivMsgIcon;
    }

}
