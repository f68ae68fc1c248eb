/*
 * Fetches one device's details by the IMEI from the intent and fills a set of read-only text
 * fields. onCreate registers with EventBus and, when the IMEI is non-empty, shows a progress
 * dialog and sends GetDeviceInfo through mSProxy. The reply arrives in onEventMainThread, which
 * closes the dialog and either fills the fields from DeviceInfoDetail or shows an error toast. The
 * location text comes from locDesc when present. Otherwise a Map address lookup calls back
 * onGetAddress, which overwrites the field.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 设备详情
 */
@ContentView(R.layout.activity_vehicle_detail)
public class VehicleDetailActivity extends BaseActivity implements OnGetAddressCallback{
	private String mImei;
	private DeviceInfoDetail mDetail;

	@ViewInject(R.id.tvOwnerName)
	TextView tvOwnerName;//车主名字
	@ViewInject(R.id.tvOwnerPhone)
	TextView tvOwnerPhone;//车主电话
	@ViewInject(R.id.tvCarName)
	TextView tvCarName;//车名字
	@ViewInject(R.id.tvDevImei)
	TextView tvDevImei;//IMEI号
	@ViewInject(R.id.tvVehStatus)
	TextView tvVehStatus;//车辆状态
	@ViewInject(R.id.tvSurplusEle)
	TextView tvSurplusEle;//剩余电量
	@ViewInject(R.id.tvBatteryStatus)
	TextView tvBatteryStatus;//电池状态
	@ViewInject(R.id.tvTotalKm)
	TextView tvTotalKm;//总公里数
	@ViewInject(R.id.tvAcc)
	TextView tvAcc;//ACC
	@ViewInject(R.id.tvVoltage)
	TextView tvVoltage;//电压
	@ViewInject(R.id.tvLocationAddr)
	TextView tvLocationAddr;//定位地址
	@ViewInject(R.id.tvLocationTime)
	TextView tvLocationTime;//定位时间
	@ViewInject(R.id.tvComTime)
	TextView tvComTime;//通信时间
	@ViewInject(R.id.tvCurSpeed)
	TextView tvCurSpeed;//当前速度
	@ViewInject(R.id.tvLongitude)
	TextView tvLongitude;//经度
	@ViewInject(R.id.tvLatitude)
	TextView tvLatitude;//纬度
	@ViewInject(R.id.tvSimNum)
	TextView tvSimNum;//SIM卡号
	@ViewInject(R.id.tvSurplusFlow)
	TextView tvSurplusFlow;//剩余流量

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(getString(R.string.vehicle_detail));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mImei = getIntent().getExtras().getString("imei");
		getDeviceDetails();
	}

	/**
	 * 获取设备详情数据
	 */
	private void  getDeviceDetails(){
		// With an empty IMEI no request is sent, no dialog is shown and every field stays blank.
		if (!mImei.isEmpty()) {
			showProgressDialog(mLanguageUtil.getString("main_device_detail_get_ing"));
			mSProxy.Method("GetDeviceInfo", mImei);
		}
	}

	public void onEventMainThread(EventBusModel em) {
		if(em.flag.equals(C.message.getSuccessFlag("GetDeviceInfo"))){
			closeProgressDialog();
			if (em.getCode() == 0) {
				PackageModel data = em.getData();
				// A null record leaves mDetail null, so no field is filled.
				mDetail = data.isNullRecord?null:(DeviceInfoDetail)data.getData();
				if (mDetail!=null && mDetail.sim!=null && "".equals(mDetail.sim)){
				}
				if(mDetail!=null){
					setDeviceDetails(mDetail);
				}
			}else{
				// A non-zero code is turned into a message text by RetCode.getCodeMsg.
				showToast(RetCode.getCodeMsg(getApplication(),em.getCode()));
			}
		}else if(em.flag.equals(C.message.getFailureFlag("GetDeviceInfo"))){
			closeProgressDialog();
			showToast(getString(R.string.protocol_send_failure_and_error_code));
		}
	}
	/**
	 * 机动车详情
	 */
	private void setDeviceDetails(DeviceInfoDetail data){
		tvCarName.setText(data.vehicleName);
		tvDevImei.setText(data.imei);
		// A server-supplied statusStr is shown as is. Only when it is empty is the text built from
		// status and idle time, which also sets the colour.
		String status = data.statusStr;
		if (TextUtils.isEmpty(status)){
			String idelTime = Functions.getIdelTiem(data.idelTiem);
			status = getStatus(data.status,idelTime);
		}
		tvVehStatus.setText(status);

		String driverName = data.driverName;
		// Missing driver name or phone is shown as an empty field.
		driverName = TextUtils.isEmpty(driverName)? "" : driverName;
		String driverPhone = data.driverPhone;
		driverPhone = TextUtils.isEmpty(driverPhone)? "" : driverPhone;

		tvOwnerName.setText(driverName);
		tvOwnerPhone.setText(driverPhone);

		Log.e("yzy1","DeviceDetails: "+data.electricity);

		String electricity = data.electricity+"%";
		String kilometre = data.kilometre;

		// Only powerStatus "1" shows as connected; any other value shows as not connected.
		String powerValue = data.powerStatus.equals("1")?"已接通":"未接通";

		tvSurplusEle.setText(electricity);//剩余电量
		tvTotalKm.setText(kilometre+"km");//机动车总里程
		tvBatteryStatus.setText(powerValue);//电池状态

		// acc "0" shows the closed text; any other value, including null, shows the started text.
		tvAcc.setText(getString("0".equals(data.acc)?R.string.act_veh_detail_acc_close:R.string.act_veh_detail_acc_start));
		String voltage = "";
		// For example, powerValue "12.6" shows "12.6v", and an empty value shows the no-voltage
		// string.
		if (!TextUtils.isEmpty(data.powerValue)){
			voltage = data.powerValue+"v";
		}else{
			voltage = getString(R.string.act_veh_detail_no_power_value);
		}
		tvVoltage.setText(voltage);
		MyLatLng myLatLng = new MyLatLng(data.lat, data.lng);
		// The raw address is shown first and then replaced by locDesc or by the later lookup
		// result.
		tvLocationAddr.setText(data.address);
		if (data.locDesc.isEmpty()){
			new Map();
			// Coordinates pass through gpsConversion before the lookup, and this activity receives
			// the result through onGetAddress.
			Map.getAddress(this,myLatLng.gpsConversion(myLatLng),this);
		}else{
			tvLocationAddr.setText(data.locDesc);
		}


		String gpsTime = data.gpsTime;
		String hbTime = data.hbTime;
		String speed = data.speed;
		double lng = data.lng;
		double lat = data.lat;

		tvLocationTime.setText(gpsTime);//定位时间
		tvComTime.setText(hbTime);//通信时间

		tvCurSpeed.setText(speed+"km/h");//当前速度
		tvLongitude.setText(""+lng);//经度
		tvLatitude.setText(""+lat);//纬度

		String sim = data.sim;
		// For example, remainderFlow 50 shows as "50M".
		String surPlusFlow = data.remainderFlow+"M";

		tvSimNum.setText(sim);
		tvSurplusFlow.setText(surPlusFlow);
	}
	/**
	 * Checks STATIC, OFF and MOVE in that order with contains, so the first match wins. It also
	 * sets the status text colour. "STATIC" gives red "静止" plus the idle time, and MOVE shows no
	 * idle time. Unknown values are returned unchanged and keep their current colour.
	 */
	private String getStatus(String status,String countTime){
		String showStatus = "";
		if(status.contains("STATIC")){
			tvVehStatus.setTextColor(getResources().getColor(R.color.red));
			showStatus = "静止"+countTime;
		}else if(status.contains("OFF")){
			tvVehStatus.setTextColor(getResources().getColor(R.color.common_back_gray));
			showStatus = "已离线"+countTime;
		}else if(status.contains("MOVE")){
			tvVehStatus.setTextColor(getResources().getColor(R.color.green));
			showStatus = "行驶中";
		}else{
			showStatus=status;
		}
		return showStatus;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onGetAddress(String address, String poiname) {
		tvLocationAddr.setText(address);
	}
}
