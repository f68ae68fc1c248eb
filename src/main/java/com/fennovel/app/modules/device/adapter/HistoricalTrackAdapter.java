/*
 * Shows one row for each trip segment, with its start time, duration, distance, average speed and
 * start and end addresses. A stored address is shown directly. When an address is empty or equals
 * the not-found text, the segment's coordinates are passed to Map.getAddress, and the callback
 * fills the row and saves the answer on the segment. Before each lookup the TextView's tag is set
 * to the segment and checked again when the answer comes back, so a reply that arrives after the
 * row was rebound to another segment is not shown. Because answers are saved, later binds skip the
 * lookup unless the answer was empty.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.SegmentPageList;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.TimeUtils;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

public class HistoricalTrackAdapter extends BaseViewHolderAdapter<SegmentPageList, HistoricalTrackAdapter.ViewHolder> {

    public HistoricalTrackAdapter(Context context, ImageHelper imageHelper) {
        super(context, imageHelper);
    }

    @Override
    public View createItemView(LayoutInflater layoutInflater, int type) {
        // Inflates without a parent, so the row's own root layout parameters from XML are not
        // applied.
        return layoutInflater.inflate(R.layout.historical_track_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View rowView, int position) {
        // Only looks up the six TextViews; bindDataToView fills them.
        ViewHolder holder = new ViewHolder();
        holder.tvTime = rowView.findViewById(R.id.tv_track_time);
        holder.tvStartLocation = rowView.findViewById(R.id.tv_start_location);
        holder.tvEndLocation = rowView.findViewById(R.id.tv_end_location);
        holder.tvUseTIme = rowView.findViewById(R.id.tv_use_time);
        holder.tvDriveDistance = rowView.findViewById(R.id.tv_driver_distance);
        holder.tvAverageSpeed = rowView.findViewById(R.id.tv_average_speed);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, final SegmentPageList segmentPageLists, int position) {
        // Run time in seconds is turned into display text by TimeUtils.secToTime.
        long topTime = segmentPageLists.getRunTimeSecond();
        holder.tvTime.setText(segmentPageLists.getStartTime());
        holder.tvUseTIme.setText(TimeUtils.secToTime(topTime));
        // Distance goes through CalcUtils.metre2KiloMe and gets "km" appended; the speed is shown
        // as stored, with "km/h" appended.
        holder.tvDriveDistance.setText(CalcUtils.metre2KiloMe(segmentPageLists.getDistance()) + "km");
        holder.tvAverageSpeed.setText(segmentPageLists.getAvgSpeed() + "km/h");
        String startLoc = segmentPageLists.getStatrAddr();
        // The tag is set in both branches, so even a row that shows a stored address is marked as
        // bound to this segment, and a pending lookup for an earlier segment then leaves it alone.
        holder.tvStartLocation.setTag(segmentPageLists);
        // The not-found text counts as missing, so such a segment is looked up again each time it
        // is bound.
        if (!TextUtils.isEmpty(startLoc) && !startLoc.equals("未获取到位置信息")) {
            holder.tvStartLocation.setText(startLoc);
        } else {
            final MyLatLng latLng = new MyLatLng(Double.valueOf(segmentPageLists.getStartLat()), Double.valueOf(segmentPageLists.getStartLng()));
            Map.getAddress(mCtx, latLng.gpsConversion(latLng), new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String address, String s) {
                    // Reference comparison: the text is written only if this view still shows the
                    // same segment object that started the lookup.
                    if (holder.tvStartLocation.getTag() == segmentPageLists) {
                        holder.tvStartLocation.setText(TextUtils.isEmpty(address) ? "未获取到位置信息" : address);
                    }
                    // Saved even when the view has moved on, so the next bind of this segment can
                    // use it; an empty answer is saved too, which makes the next bind look it up
                    // again.
                    segmentPageLists.setStatrAddr(address);
                }
            });
        }
        String endLoc = segmentPageLists.getEndAddr();
        holder.tvEndLocation.setTag(segmentPageLists);
        if (!TextUtils.isEmpty(endLoc) && !endLoc.equals("未获取到位置信息")) {
            holder.tvEndLocation.setText(endLoc);
        } else {
            // Same lookup as for the start address, using the end coordinates and the end
            // TextView's tag.
            final MyLatLng latLng = new MyLatLng(Double.valueOf(segmentPageLists.getEndLat()), Double.valueOf(segmentPageLists.getEndLng()));
            Map.getAddress(mCtx, latLng.gpsConversion(latLng), new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String address, String s) {
                    if (holder.tvEndLocation.getTag() == segmentPageLists) {
                        holder.tvEndLocation.setText(TextUtils.isEmpty(address) ? "未获取到位置信息" : address);
                    }
                    segmentPageLists.setEndAddr(address);
                }
            });
        }
    }

    /**
     * 开始时间、起止位置、持续时间、行驶里程、平均速度
     */
    class ViewHolder {
        TextView tvTime, tvStartLocation, tvEndLocation, tvUseTIme, tvDriveDistance, tvAverageSpeed;
    }
}
