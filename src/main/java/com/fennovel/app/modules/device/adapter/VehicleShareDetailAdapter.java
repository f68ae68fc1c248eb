/*
 * Lists vehicles already shared, showing the vehicle image, display name, IMEI and the phone
 * number each is shared with. Rows are recycled through a ViewHolder tag. Tapping the unshare text
 * reports the row position to the ShareClickCallBack given to the constructor, which performs the
 * actual unshare.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.entitys.ShareVehDetailBean;
import com.fennovel.app.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VehicleShareDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShareVehDetailBean> myCarBeanList=new ArrayList<>();
	protected LayoutInflater mInflater;
	/**
	 * Must be non-null, because it is called on every unshare tap.
	 */
	ShareClickCallBack shareClickCallBack;

	public VehicleShareDetailAdapter(Context mContext, List<ShareVehDetailBean> myCarList,ShareClickCallBack shareClickCallBack) {
		this.mContext = mContext;
		this.myCarBeanList = myCarList;
		mInflater = LayoutInflater.from(mContext);
		this.shareClickCallBack=shareClickCallBack;

	}

	/**
	 * Receives the adapter position of the row whose unshare text was tapped.
	 */
	public interface ShareClickCallBack{
		void unshare(int position);
	}

	@Override
	public int getCount() {
		return myCarBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return myCarBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lv_shared_vehicle, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.civ_veh_img = (CircleImageView) convertView.findViewById(R.id.civ_veh_img);
			viewHolder.tv_dev_imei = (TextView) convertView.findViewById(R.id.tv_dev_imei);
			viewHolder.tv_plat_num = (TextView) convertView.findViewById(R.id.tv_plat_num);
			viewHolder.tv_share_content=(TextView) convertView.findViewById(R.id.tv_share_content);
			viewHolder.tv_unshare=(TextView) convertView.findViewById(R.id.tv_unshare);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShareVehDetailBean myCarBean = myCarBeanList.get(position);
		String vehicleImageUrl = myCarBean.getVehicleImageUrl();
		// Both branches go through Glide, so the earlier request on a recycled image view is
		// replaced. When a URL is present, the default vehicle drawable shows until the image
		// loads.
		if (!TextUtils.isEmpty(vehicleImageUrl)) {
			Glide.
					with(mContext).
					load(vehicleImageUrl).
					asBitmap().
					placeholder(R.drawable.icon_my_vehicle_img).
					into(viewHolder.civ_veh_img);
		} else {
			Glide.
					with(mContext).
					load(R.drawable.icon_my_vehicle_img).
					asBitmap()
					.into(viewHolder.civ_veh_img);
		}
		String carName = myCarBean.getVehicleName();
		if (TextUtils.isEmpty(carName)) {
			// Uses the same fallback as VehicleShareAdapter: the device type, a dash and the IMEI
			// characters from index 10 on, so the IMEI needs at least 10 characters.
			String imeiChange = myCarBean.getDeviceType() + "-" + myCarBean.getImei().substring(10);
			viewHolder.tv_plat_num.setText(imeiChange);
		}else{
			viewHolder.tv_plat_num.setText(carName + "");
		}
		viewHolder.tv_dev_imei.setText(myCarBean.getImei() + "");
		StringBuilder shareContent=new StringBuilder();
		// The text is a fixed prefix followed by the phone number; a null phone appears as "null".
		shareContent.append("已授权给").append(myCarBean.getPhone());
		viewHolder.tv_share_content.setText(shareContent.toString());
		// The listener is replaced on each bind, so the captured position always matches the row
		// currently shown.
		viewHolder.tv_unshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareClickCallBack.unshare(position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		CircleImageView civ_veh_img;
		TextView tv_plat_num;
		TextView tv_dev_imei;
		TextView tv_share_content;
		TextView tv_unshare;
	}
}
