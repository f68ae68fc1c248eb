/*
 * Turns instruction log records into list rows through BaseViewHolderAdapter's hooks:
 * createItemView inflates a row, createAndBindViewHolder caches its text views, and bindDataToView
 * fills them. bindDataToView also writes the computed result text back into item.status and leaves
 * it in the protected result field, where a subclass can read it right after calling the method.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * 指令记录列表：一行显示指令名称、IMEI、发送时间、发送方式和执行结果。
 * 子类 SearchCommandAllAdapter 另加撤销和详情。
 */
public class CommandAllAdapter extends BaseViewHolderAdapter<QueryInstructionLogResult, CommandAllAdapter.ViewHolder> {

    /** 当前行执行结果的文字，bindDataToView 里算出 */
    protected String result;

    public CommandAllAdapter(Context context, ImageHelper imageHelper) {
        super(context, imageHelper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // With a null parent the layout_ attributes on the XML root are not applied.
        return inflater.inflate(R.layout.item_command_all, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View row, int position) {
        ViewHolder holder = new ViewHolder();
        holder.view = row;
        holder.name = (TextView) row.findViewById(R.id.tv_command_name);
        holder.imei = (TextView) row.findViewById(R.id.tv_command_imei);
        holder.time = (TextView) row.findViewById(R.id.tv_command_time);
        holder.status = (TextView) row.findViewById(R.id.tv_command_status);
        holder.cancle = (TextView) row.findViewById(R.id.tv_command_cancle);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, QueryInstructionLogResult item, int position) {
        holder.name.setText(item.codeName);
        holder.imei.setText("IMEI:" + item.receiveDevice);
        holder.time.setText(item.sendTime);
        // Only isOffLine equal to "1" counts as an offline send; any other value, null included,
        // shows online send.
        holder.status.setText("1".equals(item.isOffLine) ? mLanguageUtil.getString("common_offline_send") : mLanguageUtil.getString("common_online_send"));
        // isExecute "0" maps to fail, "1" to success, "3" to waiting to send and "4" to waiting
        // for cancel; "2", null and any other value give an empty text.
        if ("0".equals(item.isExecute)) {
            result = mLanguageUtil.getString("common_fail");
        } else if ("1".equals(item.isExecute)) {
            result = mLanguageUtil.getString("common_success");
        } else if ("3".equals(item.isExecute)) {
            result = mLanguageUtil.getString("command_wait_send");
        } else if ("4".equals(item.isExecute)) {
            result = mLanguageUtil.getString("command_wait_cancled");
        } else {
            result = "";
        }
        // Changes the record itself, replacing whatever status it held with the text shown on this
        // row.
        item.status = result;
        holder.cancle.setText(result);
    }

    public static class ViewHolder {
        public View view;
        public TextView name, imei, time, status, cancle;
    }
}
