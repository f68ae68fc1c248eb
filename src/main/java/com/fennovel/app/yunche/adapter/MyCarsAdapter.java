/*
 * Binds a list of VehicleBean entries to list rows, inflating one item_my_cars layout per getView
 * call. Each row shows the IMEI in groups of four via addComma, a display name, a kind label with
 * a brand badge, whether the vehicle is in use, and whether it is shared. The row's use button
 * reports back to the owner only through the Handler, with a message whose what is 66 and whose
 * arg1 is the row position. The adapter itself changes nothing in the list.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.VehicleBean;

import java.util.List;

public class MyCarsAdapter extends BaseAdapter {
	
	private Handler handler;
	private Context mContext;
	private List<VehicleBean> mDevices;
	private int currentSelectedPostion = 0;
	
	/**
	 * Holds the bean of the row most recently bound in getView; the click listener does not read
	 * it and looks the row up in mDevices by position instead.
	 */
	private VehicleBean vehicleBean;

	/**
	 * The list is kept by reference, so changes the owner makes to it show once the view is
	 * refreshed; the Handler receives the use-vehicle messages.
	 */
	public MyCarsAdapter(List<VehicleBean> mDevices, Context ctx, Handler handler) {
		this.mDevices = mDevices;
		this.mContext = ctx;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused, so no state carries
        // over from another row.
        View	mView = LayoutInflater.from(mContext).inflate(R.layout.item_my_cars, null);
        TextView btCurrentCarUse= mView.findViewById(R.id.btCurrentCarUse);
        TextView tvImei = mView.findViewById(R.id.tvImei);
        TextView tvName = mView.findViewById(R.id.tvName);
        TextView tvType = mView.findViewById(R.id.tvType);
        TextView tvTypeName = mView.findViewById(R.id.tvTypeName);
        TextView tvCurrentCarUsing = mView.findViewById(R.id.tvCurrentCarUsing);
		TextView tvShare = mView.findViewById(R.id.tv_share);
		RelativeLayout rl_item_bg = mView.findViewById(R.id.rl_item_bg);

		View viewLeft = mView.findViewById(R.id.viewLeft);
		vehicleBean = mDevices.get(position);
		tvImei.setText(addComma(vehicleBean.imei));
		String vehicleName = vehicleBean.vehicleName;
		// With no vehicle name, the label is the model type, a dash and the IMEI from index 10 on;
		// for a 15-character IMEI that is its last five characters.
		if (TextUtils.isEmpty(vehicleName)) {
			String mcType = vehicleBean.mcType;
			String imei = vehicleBean.imei;
			tvName.setText(mcType + "-" +imei.substring(10));
		} else {
			tvName.setText(vehicleName);
		}

		// usageState 1 marks the vehicle in use: the row gets the selected backgrounds and the
		// in-use tag replaces the use button.
		if (1 == vehicleBean.usageState) {
			viewLeft.setBackgroundResource(R.drawable.background_item_my_cars_selected);
			rl_item_bg.setBackground(mContext.getResources().getDrawable(R.drawable.background_item_my_cars_sel));
			tvCurrentCarUsing.setVisibility(View.VISIBLE);
            btCurrentCarUse.setVisibility(View.GONE);
		} else {
			viewLeft.setBackgroundResource(R.drawable.background_item_my_cars_normal);
			rl_item_bg.setBackground(mContext.getResources().getDrawable(R.drawable.background_item_my_cars));
			tvCurrentCarUsing.setVisibility(View.GONE);
            btCurrentCarUse.setVisibility(View.VISIBLE);
		}
		// Only the two listed kind values set a label and a badge background; any other value
		// leaves s empty, so tvType reads as a space followed by the model type.
		String s = "";
		String vehicleKindValue = vehicleBean.vehicleKindValue;
		if ("ELECTRIC_BIKE".equals(vehicleKindValue)) {
			tvTypeName.setBackgroundResource(R.drawable.background_item_my_cars_type);
			s = "电动车";
		}
		else if ("MOTORBIKE".equals(vehicleKindValue)) {
			tvTypeName.setBackgroundResource(R.drawable.background_item_my_cars_type_moto);
			s = "摩托车";
		}
		String c = vehicleBean.mcType;
		tvType.setText(s + " " + c);

		// The badge shows at most the first two characters of the brand name, or the fixed default
		// text when the name is null or empty.
		String b = vehicleBean.brandName;
		if (TextUtils.isEmpty(b)) {
			b = "云车";
		}
		else {
			if (b.length() > 2) {
				b = b.substring(0, 2);
			}
		}
		tvTypeName.setText(b + "");

		int shareStatus = vehicleBean.shareStatus;
		if (shareStatus != 1) {
			tvShare.setVisibility(View.GONE);
		} else {
			tvShare.setVisibility(View.VISIBLE);
		}

		btCurrentCarUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's bean is read at click time, so the check sees the list as it is then;
				// no message is sent if that vehicle is already in use.
				VehicleBean vehicleBeanSel = mDevices.get(position);
				if (vehicleBeanSel.usageState != 1) {
					Message msg = Message.obtain();
					msg.what = 66;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});

		return mView;
	}

	// 每4位之间用空格分隔, 例如: ABCD ABCD ABCD
	public static String addComma(String s) {
		if (s == null) {
			return "";
		}
		// Splits the string into chunks of four joined by single spaces, with the last chunk
		// taking what remains. Tracing "ABCDEFGHIJ": rowCount is 3, giving "ABCD", " EFGH" and "
		// IJ", so "ABCD EFGH IJ". Empty input gives rowCount 0 and returns an empty string, as
		// null does above.
		int rowCount = s.length() % 4 == 0 ? s.length() / 4 : s.length() / 4 + 1;
		String rowString = "";
		for (int i = 0; i < rowCount; i++) {
			int to = (i + 1) * 4;
			if (i + 1 == rowCount) {
				to = s.length();
			}
			if(i == 0){
				rowString += s.substring(i, to);
			}else{
				rowString += " " + s.substring(i * 4, to);
			}
		}
		return rowString;
	}

}
