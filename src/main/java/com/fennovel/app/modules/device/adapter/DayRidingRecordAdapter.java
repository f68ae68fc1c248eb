/*
 * Shows one row per day of a monthly riding summary in a RecyclerView. The list is held by
 * reference, so the caller changes it in place and then notifies; a null list counts as zero rows.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.TrackMonSummary;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.TimeUtils;

import java.util.List;

/**
 * 月度骑行汇总里每天一行：日期，以及当天的骑行次数、里程和用时。
 * 列表由调用方原地刷新后 notifyDataSetChanged。
 */
public class DayRidingRecordAdapter extends RecyclerView.Adapter<DayRidingRecordAdapter.Holder> {
    private Context mCtx;
    private List<TrackMonSummary.DetailBean> mDatas;

    public DayRidingRecordAdapter(Context context, List<TrackMonSummary.DetailBean> datas) {
        mCtx = context;
        mDatas = datas;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_day_riding_record, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TrackMonSummary.DetailBean bean = mDatas.get(position);
        holder.tvDate.setText(bean.getDate());
        // 里程单位米，去掉不足一米的部分再换算成公里
        double km = CalcUtils.metre2KiloMe(new Double(bean.getMileage()).longValue());
        // Times and km are turned into strings by concatenation, so km appears in Double.toString
        // form; cost is formatted through TimeUtils.secToTime.
        holder.tvRecord.setText(mCtx.getString(R.string.day_ride_record, bean.getTimes() + "", km + "",
                TimeUtils.secToTime(bean.getCost())));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvRecord;

        Holder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_day_riding_date);
            tvRecord = (TextView) itemView.findViewById(R.id.tv_day_riding_record);
        }
    }
}
