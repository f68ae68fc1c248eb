/*
 * Fills one row per track point through BaseViewHolderAdapter's hooks; no ImageHelper is passed
 * because the rows hold only text.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.TrackDetails;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * 行程明细：一行一个轨迹点，显示定位时间、速度和经纬度。
 */
public class DeviceTrackDetailsAdapter extends BaseViewHolderAdapter<TrackDetails, DeviceTrackDetailsAdapter.ViewHolder> {

    public DeviceTrackDetailsAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // With a null parent the layout_ attributes on the XML root are not applied.
        return inflater.inflate(R.layout.item_device_track_details, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View row, int position) {
        ViewHolder holder = new ViewHolder();
        holder.tvTime = (TextView) row.findViewById(R.id.tv_track_detail_time);
        holder.tvSpeed = (TextView) row.findViewById(R.id.tv_track_detail_speed);
        holder.tvLatLng = (TextView) row.findViewById(R.id.tv_track_detail_latlng);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, TrackDetails item, int position) {
        holder.tvTime.setText(item.gpsTime);
        holder.tvSpeed.setText(item.gpsSpeed + "km/h");
        // Longitude comes first, then latitude, joined by a comma.
        holder.tvLatLng.setText(item.lng + "," + item.lat);
    }

    static class ViewHolder {
        TextView tvTime, tvSpeed, tvLatLng;
    }
}
