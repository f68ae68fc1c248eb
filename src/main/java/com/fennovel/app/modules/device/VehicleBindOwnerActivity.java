/*
 * Binds a device IMEI, passed in the intent, to an owner phone and name through mSProxy, and
 * handles the replies on EventBus. On creation it pre-fills the stored user phone, limits the name
 * input and requests the simple car list, so hasOtherVeh tracks whether the user already has
 * vehicles. The nav "完成" button, the bind button and the keyboard Done action all run the same
 * validation before sending. After a successful bind, E520 devices go to Bluetooth pairing. Other
 * devices either post events that lead to the car list or open the main screen.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.BindDeviceResBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.FilterUtils;
import com.fennovel.app.utils.StringUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@ContentView(R.layout.activity_bind_vehicle_owners)
public class VehicleBindOwnerActivity extends BaseActivity implements TextView.OnEditorActionListener{

	@ViewInject(R.id.tv_cur_imei)
	TextView tvCurImei;
	@ViewInject(R.id.et_owner_phone)
	EditText etOwnerPhone;
	@ViewInject(R.id.et_owner_name)
	EditText etOwnerName;

	private String mImei;
	private SharedPre sharedPre;
	/**
	 * Starts from the intent extra "hadOtherVehicle" and is overwritten when GetSimpleCarList
	 * returns code 0.
	 */
	private boolean hasOtherVeh=false;//是否已有其他车辆
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(getString(R.string.bind_vehicle_owner));
		getNavigation().getRightButton().setVisibility(View.VISIBLE);
		getNavigation().getRightButton().setText("完成");
		getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checAndBindVehicle();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so replies are only received while the
		// activity exists.
		EventBus.getDefault().register(this);
		mImei = getIntent().getStringExtra("imei");
		sharedPre = SharedPre.getInstance(this);
		hasOtherVeh = getIntent().getBooleanExtra("hadOtherVehicle", false);
		if (!TextUtils.isEmpty(mImei)){
			// Only the displayed text is spaced into groups; mImei stays unformatted for the bind
			// request.
			String imei = StringUtils.addBlankInto4str(mImei);
			tvCurImei.setText(imei);
		}
		String userTel = sharedPre.getUserTel();
		etOwnerPhone.setText(userTel);
		// The length cap of 5 matches the name length check in checAndBindVehicle.
		etOwnerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5),FilterUtils.alpNumWordFilter});
		etOwnerPhone.setOnEditorActionListener(this);
		etOwnerName.setOnEditorActionListener(this);
		getCarList();
	}

	/**
	 * Removes every character that is not an ASCII letter, digit or CJK ideograph in
	 * U+4E00–U+9FA5, then trims. For example, "ab-12 中!" becomes "ab12中".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 只允许字母、数字和汉字
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	//获取车辆列表，判断是否已有其他车辆
	private void getCarList(){
		mSProxy.Method("GetSimpleCarList");
	}

	@OnClick(R.id.btn_bind_veh)
	private void onClick(View v){
		if(v.getId()==R.id.btn_bind_veh){
			checAndBindVehicle();
		}
	}

	private void checAndBindVehicle(){
		String phone = etOwnerPhone.getText().toString().trim();
		String name = etOwnerName.getText().toString().trim();
		// The phone must be exactly 11 characters after trimming. Each failed check shows a toast
		// and sends nothing.
		if (phone.length()!=11){
			showToast(getString(R.string.input_right_phone));
			return;
		}
		if (TextUtils.isEmpty(name)){
			showToast(getString(R.string.drvier_name_cant_empty));
			return;
		}
		if (name.length()>5){
			showToast(getString(R.string.input_right_name));
			return;
		}
		mSProxy.Method("YuncheBindDevice",mImei,phone,name);
	}
	/**
	 * Handles both request types; with EventBus, the onEventMainThread name makes these run on the
	 * UI thread.
	 */
	public void onEventMainThread(EventBusModel em) {
		//获取车辆列表
		if(em.flag.equals(C.message.getSuccessFlag("GetSimpleCarList"))){
			// Only a code-0 reply updates the flag. Any non-empty list counts as having another
			// vehicle.
			if (em.getCode() == 0){
				List list = (List)em.getData().getData();
				if (list.size()>0){
					hasOtherVeh = true;
				}else{
					hasOtherVeh = false;
				}
			}
		}
		
		if(em.flag.equals(C.message.getSuccessFlag("YuncheBindDevice"))){
			closeProgressDialog();
			if (em.getCode() == 0){
				BindDeviceResBean bean = (BindDeviceResBean) em.getData().getData();
				showToast("操作成功");
				JumpToHome(bean);
			}else if(em.getCode()==12001){
				showToast("imei已绑定");
			}else{
				showToast("操作失败");
			}
		}else if(em.flag.equals(C.message.getFailureFlag("YuncheBindDevice"))){
			closeProgressDialog();
			showToast("操作失败");
		}
	}

	private void JumpToHome(BindDeviceResBean resBean){
		//判断是否是e520 是否需要配对蓝牙
		String mcType = resBean.mcType;
		String mac = resBean.mac;
		String imei = resBean.imei;
		//需要弹出配对蓝牙
		if (mcType.equals("E520")){
			Intent intent1 = new Intent(this, BluetoothPairE520V2Activity.class);
			intent1.putExtra("action_mac", mac);
			intent1.putExtra("imei", imei);
			intent1.putExtra("action_is_add_device", true);
			intent1.putExtra("hadOtherVehicle",hasOtherVeh);
			startActivity(intent1);
			finish();
			return;
		}
		//不需要配对蓝牙，直接跳转
		if (hasOtherVeh){
			EventBusModel em = new EventBusModel();
			em.flag = "add_device_success";
			em.caller  = "add_device_success";
			EventBus.getDefault().post(em);
			EventBusModel em5 = new EventBusModel();
			em5.flag = "go_mycar_activity";
			em5.caller  = "go_mycar_activity";
			EventBus.getDefault().post(em5);
			finish();
		}else{
			// Opens MainActivity and then posts "switch_to_index" for subscribers to act on.
			startActivity(new Intent(this, MainActivity.class));
			EventBusModel em = new EventBusModel();
			em.flag = "switch_to_index";
			em.caller  = "switch_to_index";
			EventBus.getDefault().post(em);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_ACTION_DONE is consumed, by returning true. Other actions return false so the
		// default editor handling still runs.
		switch (actionId){
			case EditorInfo.IME_ACTION_DONE:
				checAndBindVehicle();
				break;
			default:
				return false;
		}
		return true;
	}
}
