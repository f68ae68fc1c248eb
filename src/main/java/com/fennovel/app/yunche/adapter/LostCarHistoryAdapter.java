/*
 * A list adapter for loss reports (ReportResponse) that shows each report's number, status,
 * vehicle name and creation time. It builds on BaseViewHolderAdapter. createItemView inflates the
 * row layout, createAndBindViewHolder looks up the four text views into a holder, and
 * bindDataToView fills them from one report.
 */
package com.fennovel.app.yunche.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.yunche.entity.ReportResponse;

public class LostCarHistoryAdapter extends BaseViewHolderAdapter<ReportResponse, LostCarHistoryAdapter.ViewHolder>{

    public LostCarHistoryAdapter(Context ctx, ImageHelper imageHelper) {
        super(ctx, imageHelper);
    }
    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_lost_car_history, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View convertView, int position) {
        ViewHolder holder = new ViewHolder();
        holder.tvReportNumber= (TextView) convertView.findViewById(R.id.tvReportNumber);
        holder.tvReportStatus = (TextView) convertView.findViewById(R.id.tvReportStatus);
        holder.tvCarName = (TextView) convertView.findViewById(R.id.tvCarName);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

        return holder;
    }
    @SuppressLint("NewApi")
    @Override
    public void bindDataToView(ViewHolder holder, ReportResponse obj, int position) {

        // The report id is shown after a fixed label.
        holder.tvReportNumber.setText("挂失编号:"+obj.getId());
        // Only a lossStatus of "1" counts as an active loss report and is shown in orange. Any
        // other value, including null, gets the revoked text in grey.
        if("1".equals(obj.getLossStatus())){
            holder.tvReportStatus.setText("挂失中");
            holder.tvReportStatus.setTextColor(Color.parseColor("#ffaa05"));
        }else{
            // Each branch sets both colour and text, so neither state depends on what the row
            // showed before.
            holder.tvReportStatus.setTextColor(Color.parseColor("#ff727272"));
            holder.tvReportStatus.setText("已撤销");
        }
        holder.tvCarName.setText(obj.getVehicleName());
        holder.tvTime.setText(obj.getCreateTime());
    }

    /**
     * A plain holder object with no base type; it only caches the four text views that
     * createAndBindViewHolder looks up.
     */
    class ViewHolder{
        TextView tvReportNumber,tvReportStatus,tvCarName,tvTime;

    }


}
