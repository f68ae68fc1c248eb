/*
 * Shows each driving segment of one day's track: start time, running time, distance, average
 * speed, and start and end addresses. An address already cached on the Segment is shown directly.
 * When it is missing or equals the lookup-failure text, the coordinates are converted with
 * gpsConversion and resolved asynchronously through Map.getAddress, and the result is written back
 * to the Segment so later binds can reuse it. Each address view is tagged with its Segment so that
 * a late callback only updates a row still showing that segment.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.TimeUtils;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

/**
 * @ClassName: SingleDayHistoricalTrackAdapter
 * @Description: 单日历史轨迹适配器
 * 
 */
public class SingleDayHistoricalTrackAdapter extends BaseViewHolderAdapter<Segment, SingleDayHistoricalTrackAdapter.ViewHolder> {

	public SingleDayHistoricalTrackAdapter(Context mCtx, ImageHelper mImageHelper) {
		super(mCtx, mImageHelper);
	}

	@Override
	public View createItemView(LayoutInflater factory, int itemType) {
		return factory.inflate(R.layout.historical_track_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View v, int itemType) {
		ViewHolder holder = new ViewHolder();
		holder.tvTime = (TextView) v.findViewById(R.id.tv_track_time);// 轨迹记录时间
		holder.tvStartLocation = (TextView) v.findViewById(R.id.tv_start_location);// 开始位置
		holder.tvEndLocation = (TextView) v.findViewById(R.id.tv_end_location);// 结束位置
		holder.tvUseTIme = (TextView) v.findViewById(R.id.tv_use_time);// 行驶时间
		holder.tvDriveDistance = (TextView) v.findViewById(R.id.tv_driver_distance);// 行驶距离
		holder.tvAverageSpeed = (TextView) v.findViewById(R.id.tv_average_speed);// 平均速度

		return holder;
	}

	class ViewHolder {
		TextView tvTime,tvStartLocation, tvEndLocation, tvUseTIme, tvDriveDistance, tvAverageSpeed;
	}

	@Override
	public void bindDataToView(final ViewHolder holder, final Segment segmentPageLists,
			int mPosition) {
		long tSTime = segmentPageLists.getRunTimeSecond();
		holder.tvTime.setText(segmentPageLists.getStartTime());
		holder.tvUseTIme.setText(TimeUtils.secToTime(tSTime));
		// The distance is truncated to a whole number before conversion; for example, 1234.9
		// becomes 1234.
		long distance = new Double(segmentPageLists.getDistance()).longValue();
		holder.tvDriveDistance.setText(CalcUtils.metre2KiloMe(distance)+"km");
		holder.tvAverageSpeed.setText(segmentPageLists.getAvgSpeed()+"km/h");
		String startAddress = null;
		holder.tvStartLocation.setTag(segmentPageLists);
		// The fallback text is compared too, so a row whose earlier lookup failed tries again on
		// the next bind.
		if(!TextUtils.isEmpty(startAddress = segmentPageLists.getFormatStatrAddr())&&!startAddress.equals("未获取到位置信息")) {
			holder.tvStartLocation.setText(startAddress);
		} else {
			MyLatLng mlStart = new MyLatLng(Double.valueOf(segmentPageLists.getStartLat()),Double.valueOf(segmentPageLists.getStartLng()));
			mlStart = mlStart.gpsConversion(mlStart);
			Map.getAddress(mCtx, mlStart, new OnGetAddressCallback() {
				
				@Override
				public void onGetAddress(String address, String errorMsg) {
					// The tag check drops the result if the view was rebound to another segment in
					// the meantime; the address is still cached on this segment.
					if (holder.tvStartLocation.getTag() == segmentPageLists) {
						holder.tvStartLocation.setText(TextUtils.isEmpty(address)?"未获取到位置信息":address);
					}
					// An empty address is cached as it is, so the next bind looks it up again.
					segmentPageLists.setFormatStatrAddr(address);
				}
			});
		}
		String endAddress = null;
		holder.tvEndLocation.setTag(segmentPageLists);
		// Uses the same lookup as for the start address, but with the end coordinates and
		// getEndAddr/setEndAddr.
		if(!TextUtils.isEmpty(endAddress = segmentPageLists.getEndAddr())&&!endAddress.equals("未获取到位置信息")) {
			holder.tvEndLocation.setText(endAddress);
		} else {
			MyLatLng mlStart = new MyLatLng(Double.valueOf(segmentPageLists.getEndLat()),Double.valueOf(segmentPageLists.getEndLng()));
			mlStart = mlStart.gpsConversion(mlStart);
			Map.getAddress(mCtx, mlStart, new OnGetAddressCallback() {
				
				@Override
				public void onGetAddress(String address, String errorMsg) {
					if (holder.tvEndLocation.getTag() == segmentPageLists) {
						holder.tvEndLocation.setText(TextUtils.isEmpty(address)?"未获取到位置信息":address);
					}
					segmentPageLists.setEndAddr(address);
				}
			});
		}
	}
}
