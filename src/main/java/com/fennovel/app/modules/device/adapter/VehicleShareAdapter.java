/*
 * Feeds a ListView with the user's vehicles so one can be chosen for sharing, showing a
 * two-character brand badge, a display name and the IMEI. getView reuses rows through a ViewHolder
 * stored as the view tag. The list passed to the constructor is used directly as the data source.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.MyCarBean;

import java.util.ArrayList;
import java.util.List;

public class VehicleShareAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyCarBean> myCarBeanList=new ArrayList<>();
	protected LayoutInflater mInflater;

	public VehicleShareAdapter(Context mContext, List<MyCarBean> myCarList) {
		this.mContext = mContext;
		// The list must be non-null, because getCount and getView read it directly.
		this.myCarBeanList = myCarList;
		mInflater = LayoutInflater.from(mContext);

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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lv_choose_share_vehicle, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
			viewHolder.tv_plat_num = (TextView) convertView.findViewById(R.id.tv_plat_num);
			viewHolder.tv_dev_imei = (TextView) convertView.findViewById(R.id.tv_dev_imei);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyCarBean myCarBean = myCarBeanList.get(position);
		viewHolder.tv_dev_imei.setText(myCarBean.getImei() + "");
		

		// Only the two listed kinds set a badge background; for any other kind a recycled row
		// keeps its previous background.
		if ("ELECTRIC_BIKE".equals(myCarBean.getVehicleKindValue())) {
		
			viewHolder.tvTypeName.setBackgroundResource(R.drawable.background_item_my_cars_type);
		} else if("MOTORBIKE".equals(myCarBean.getVehicleKindValue())){
			
			viewHolder.tvTypeName.setBackgroundResource(R.drawable.background_item_my_cars_type_moto);
		}
		
		String typeStr = myCarBean.getBrandName();
		// An empty brand falls back to a fixed label, and a longer name is cut to two characters;
		// for example, "ABCD" becomes "AB".
		if (TextUtils.isEmpty(typeStr)) {
			typeStr = "云车";
		}else if(typeStr.length()>2){
			
			typeStr = typeStr.substring(0, 2);
		}
		viewHolder.tvTypeName.setText(typeStr + "");
		String carName = myCarBean.getVehicleName();
		if (TextUtils.isEmpty(carName)) {
			// Without a vehicle name, the row shows the device type, a dash and the IMEI from
			// index 10 on. For a 15-character IMEI that is its last five characters; an IMEI
			// shorter than 10 characters throws.
			String imeiChange = myCarBean.getDeviceType() + "-" + myCarBean.getImei().substring(10);
			viewHolder.tv_plat_num.setText(imeiChange);
		}else{
			viewHolder.tv_plat_num.setText(carName + "");
		}
		

		return convertView;
	}

	class ViewHolder {
		TextView tvTypeName;
		TextView tv_plat_num;
		TextView tv_dev_imei;
	}
}
