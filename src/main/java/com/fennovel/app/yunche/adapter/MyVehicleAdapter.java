/*
 * Binds VehicleBean entries to rows of a vehicle list, reusing row views through a ViewHolder kept
 * in each view's tag. Each row shows the vehicle image, name and IMEI, its online or offline
 * state, whether it is in use and whether it is shared. Row actions leave the adapter three ways:
 * choosing a vehicle sends a Handler message with what 66, the tapped position in arg1 and the
 * first in-use position in arg2; the detail button starts MyCarDetailsActivity; and the share
 * button calls the CallBack. The adapter never edits mDevices itself.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.VehicleBean;
import com.fennovel.app.yunche.activity.MyCarDetailsActivity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class MyVehicleAdapter extends BaseAdapter{
	private List<VehicleBean> mDevices;

	/**
	 * shareStatus value that marks a shared vehicle; such rows get the return action instead of
	 * the grant action, and their detail button shows a toast instead of opening details.
	 */
	private static final int IS_SHARE = 1 ;

	protected LayoutInflater mInflater;
	private Context mContext;
	
	private int currentSelectedPostion = 0;
	private Handler handler;
	private CallBack callBack;
	
	int usingPosition = 0;
	
	/**
	 * The list is kept by reference and rows are read from it at bind time and at click time; the
	 * Handler and CallBack receive the row actions, so the buttons that use them need them to be
	 * non-null.
	 */
	public MyVehicleAdapter(List<VehicleBean> mDevices, Context mContext, Handler handler,CallBack callBack) {
		super();
		this.handler = handler;
		this.mContext = mContext;
		this.mDevices = mDevices;
		this.callBack = callBack;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mDevices.size();
	}

	public Object getItem(int position) {
		return mDevices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A row is inflated only when no recycled view is passed in; otherwise the holder stored
		// in its tag is reused. Because of this, every branch below must set each visibility,
		// text, enabled state and listener it relies on, or values from an earlier row would
		// remain.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lv_my_vehicle, parent,
					false);
			vh = new ViewHolder();
			vh.tv_vehicel_name = (TextView) convertView
					.findViewById(R.id.tv_vehicel_name);
			vh.tv_dev_imei = (TextView) convertView.findViewById(R.id.tv_dev_imei);
			vh.usingLayout = convertView.findViewById(R.id.usingLayout);
			vh.tv_dev_online = (TextView) convertView.findViewById(R.id.tv_dev_online);
			vh.tv_dev_offline = (TextView) convertView.findViewById(R.id.tv_dev_offline);
			vh.tv_empower = (TextView) convertView.findViewById(R.id.tv_empower);
			//使用车辆 / 正在使用
			vh.tv_use_veh = (TextView) convertView.findViewById(R.id.tv_use_veh);
			//授权好友 / 收回
			vh.tv_veh_permission = (TextView) convertView.findViewById(R.id.tv_veh_permission);
			//车辆详情
			vh.tv_veh_detail = (TextView) convertView.findViewById(R.id.tv_veh_detail);
			vh.civ_veh_img = convertView.findViewById(R.id.civ_veh_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final VehicleBean dev = mDevices.get(position);
		String vehicleImageUrl = dev.vehicleImageUrl;
		// A non-empty URL loads with the default vehicle picture as placeholder; a null or empty
		// one loads that picture directly, which also replaces any image left from a recycled row.
		if (!TextUtils.isEmpty(vehicleImageUrl)) {
			Glide.with(mContext).load(vehicleImageUrl).asBitmap().placeholder(R.drawable.icon_my_vehicle_img).into(vh.civ_veh_img);
		} else {
			Glide.with(mContext).load(R.drawable.icon_my_vehicle_img).asBitmap().into(vh.civ_veh_img);
		}
		
		vh.tv_dev_imei.setText(dev.imei);
		vh.tv_vehicel_name.setText(dev.vehicleName);
		// Status "0" or "-1" shows the offline tag; any other value shows online.
		if (dev.status.equals("0") || dev.status.equals("-1")) {
			vh.tv_dev_online.setVisibility(View.GONE);		//离线
			vh.tv_dev_offline.setVisibility(View.VISIBLE);
		}else{
			vh.tv_dev_online.setVisibility(View.VISIBLE);		//在线
			vh.tv_dev_offline.setVisibility(View.GONE);
		}
		if (dev.usageState == 1) {				//正在使用
			// This is set while rows are bound, so it holds the last in-use row drawn, or 0 if
			// none has been drawn yet. The use listener sets it again from mDevices at click time.
			usingPosition = position;
			// The in-use row's button is greyed, relabelled and disabled so it takes no taps, and
			// usingLayout is shown.
			vh.tv_use_veh.setTextColor(mContext.getResources().getColor(R.color.using_vehicle_grey));
			vh.tv_use_veh.setText(mContext.getResources().getString(R.string.is_using));
			vh.tv_use_veh.setEnabled(false);
			vh.usingLayout.setVisibility(View.VISIBLE);
		}else{
			vh.usingLayout.setVisibility(View.GONE);
			vh.tv_use_veh.setTextColor(mContext.getResources().getColor(R.color.common_blue));
			vh.tv_use_veh.setText(mContext.getResources().getString(R.string.use_vehicle));
			vh.tv_use_veh.setEnabled(true);
			// 使用车辆
			vh.tv_use_veh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VehicleBean vehicleBean = mDevices.get(position);
					// The guard reads isUsing, not usageState. When it passes, arg2 gets the index
					// of the first row whose usageState is 1, or 0 if there is none; for example,
					// tapping row 3 while row 1 is in use sends arg1 3 and arg2 1.
					if (!vehicleBean.isUsing) {
						Message msg = Message.obtain();
						msg.what = 66;
						msg.arg1 = position;
						int inUse = 0;
						for (int i = 0; i < mDevices.size(); i++) {
							if (mDevices.get(i).usageState == 1) {
								inUse = i;
								break;
							}
						}
						usingPosition = inUse;
						msg.arg2 = usingPosition;
						handler.sendMessage(msg);
					}
				}
			});
		}
		//车辆详情
		vh.tv_veh_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shared vehicles stop here with a toast. Otherwise the details screen gets the
				// position and the bean as a Serializable extra, and the cast needs VehicleBean to
				// implement Serializable or it throws ClassCastException.
				if (dev.shareStatus == IS_SHARE){
					ToastUtil.showToast(mContext, "被分享车辆无法操作");
					return;
				}
				Intent intent = new Intent(mContext, MyCarDetailsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("device", (Serializable) mDevices.get(position));

				// Only the E520 and ET505 model types add the bluePair flag; for other types the
				// extra is left out rather than set to false.
				if ("E520".equals(dev.mcType) || "ET505".equals(dev.mcType)) {
					intent.putExtra("bluePair", true);
				}
				mContext.startActivity(intent);
			}
		});
		//授权或收回
		if (dev.shareStatus == IS_SHARE) {
			vh.tv_empower.setVisibility(View.VISIBLE);
			vh.tv_veh_permission.setText(mContext.getResources().getString(R.string.return_vehicle));
			vh.tv_veh_permission.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callBack.returnVehicle(position);
				}
			});
		}else {
			vh.tv_empower.setVisibility(View.GONE);
			vh.tv_veh_permission.setText(mContext.getResources().getString(R.string.empower_friend));
			vh.tv_veh_permission.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callBack.empowerVehicle(position);
				}
			});
		}
		return convertView;
	}
	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		TextView tv_vehicel_name;
		TextView tv_dev_imei;
		TextView tv_dev_online;
		TextView tv_dev_offline;
		TextView tv_use_veh;
		TextView tv_empower;
		TextView tv_veh_detail;
		TextView tv_veh_permission;
		FrameLayout usingLayout;
		ImageView civ_veh_img;
	}

	/**
	 * Implemented by the owner to handle granting access to a vehicle and returning a shared one;
	 * position indexes the adapter's list.
	 */
	public interface CallBack{
		//授权
		void empowerVehicle(int position);
		//收回
		void returnVehicle(int position);
	}
}
