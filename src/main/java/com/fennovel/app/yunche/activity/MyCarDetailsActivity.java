/*
 * Vehicle management screen for one vehicle, passed in as the serializable "device" extra. It
 * shows the imei in groups of four, the vehicle name or a generated fallback, the photo, and the
 * battery type fetched with GetBasicSettingInfo. Row clicks open settings, command, pairing or SIM
 * traffic screens, and several settings rows refuse shared vehicles. Unbinding sends RemoveCart or
 * RemoveShareCart after a confirm dialog. Server replies and updates posted by other screens all
 * arrive through EventBus in onEventMainThread, which is registered from onCreate until onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehBasicSettingInfo;
import com.fennovel.app.entitys.VehicleBean;
import com.fennovel.app.entitys.WebBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.BluetoothPairE520V2Activity;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.VehicleDetailActivity;
import com.fennovel.app.modules.setting.AlarmSettingActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.CircleImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 车辆管理
 */
@ContentView(R.layout.acticity_my_car_detals)
public class MyCarDetailsActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.civ_veh_img)
    CircleImageView mCivVehImg;
    @ViewInject(R.id.tv_dev_imei)
    TextView mTvDevImei;
    @ViewInject(R.id.tv_veh_name)
    TextView mTvVehName;
    @ViewInject(R.id.btCurrentCarUnbind)
    private Button btCurrentCarUnbind;
    private String mImei;
    private int position;
    /**
     * True when the vehicle's shareStatus is non-zero. It blocks the car, image, alarm, battery
     * and vibration settings, and switches unbinding to RemoveShareCart.
     */
    private boolean isSharedVehicle = false;
    private VehicleBean mDevice;

    /**
     * From the "bluePair" extra, default false; it controls whether the Bluetooth pairing row is
     * shown.
     */
    private boolean bluePair;
    @ViewInject(R.id.llBluePair)
    FrameLayout flBluePair;

    @ViewInject(R.id.tv_battery_type)
    TextView tvBatteryType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        // initData must run first, because getData sends mImei, which initData sets from the
        // device.
        initData();
        getData();
    }

    private void initData() {
        mDevice = (VehicleBean) getIntent().getSerializableExtra("device");
        if (mDevice != null) {
            mImei = mDevice.imei;
        }
        position = getIntent().getIntExtra("position", -1);
        bluePair = getIntent().getBooleanExtra("bluePair", false);
        showBluePair(bluePair);
        btCurrentCarUnbind = (Button) findViewById(R.id.btCurrentCarUnbind);

        mTvDevImei.setText(addComma(mDevice.imei));
        isSharedVehicle = mDevice.shareStatus != 0;

        setVehPhoto(mDevice.vehicleImageUrl);


        // Without a plate, a temporary one is built from mcType, a dash and the imei from index 10
        // on, e.g. the last five characters of a 15-character imei. This value is what
        // RemoveShareCart receives.
        platNum = mDevice.plateNum;
        if (TextUtils.isEmpty(platNum)) {//车牌号为空，生成临时车牌号
            platNum = mDevice.mcType + "-" + mDevice.imei.substring(10);
        }

        // The displayed name uses the same mcType-plus-imei fallback when the vehicle name is
        // empty.
        String vehicleName = mDevice.vehicleName;
        if (TextUtils.isEmpty(vehicleName)) {
            vehicleName = mDevice.mcType + "-" + mDevice.imei.substring(10);
            mTvVehName.setText(vehicleName);
        } else {
            mTvVehName.setText(vehicleName);
        }
    }

    private void getData() {
        // The reply is handled under the GetBasicSettingInfo success flag, which fills the battery
        // type label.
        mSProxy.Method("GetBasicSettingInfo", mImei);
    }


    private void showBluePair(boolean showBlueTooth) {
        int visible = showBlueTooth ? View.VISIBLE : View.GONE;
        flBluePair.setVisibility(visible);
    }


    /**
     * 设置车辆照片
     *
     * @param imgUrl url
     */
    private void setVehPhoto(String imgUrl) {
        // asBitmap makes Glide deliver a plain bitmap into the circular view, and the placeholder
        // is shown until the image loads.
        Glide.with(this)
             .load(imgUrl)
             .asBitmap()
                .placeholder(R.drawable.icon_my_vehicle_img)
                .into(mCivVehImg);
    }

    private void getCarDetailList(){
        mSProxy.Method("GetCarDetailList");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆管理");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The checks below are separate if chains, so every event is tested against each group, but
     * any one flag matches at most one branch.
     */
    public void onEventMainThread(EventBusModel bus) {
        // A successful UpdateUsageState with code 0 requests the vehicle list again; the progress
        // dialog is closed here only on the failure flag.
        if (bus.flag.equals(C.message.getSuccessFlag("UpdateUsageState"))) {
            bus.getData();
            if (bus.getCode() == 0) {
                mSProxy.Method("GetCarDetailList");
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("UpdateUsageState"))) {
            closeProgressDialog();
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, bus.getCode()));
        }

        // After unbinding an owned vehicle, a zero code broadcasts remove_vehicle_success and
        // closes this screen. Other codes only show the server message.
        if (bus.flag.equals(C.message.getSuccessFlag("RemoveCart"))) {
            closeProgressDialog();
            if (bus.getCode() == 0) {
                showToast("解绑车辆成功");
                EventBusModel<String> m = new EventBusModel<String>();
                m.caller = "remove_vehicle_success";
                m.flag = "remove_vehicle_success";
                EventBus.getDefault().post(m);
                finish();
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("RemoveCart"))) {
            closeProgressDialog();
            showToast(bus.getData().msg);
        }

        // Removing a shared vehicle broadcasts add_device_success instead, with flag and caller
        // alike.
        if (bus.flag.equals(C.message.getSuccessFlag("RemoveShareCart"))) {
            closeProgressDialog();
            if (bus.getCode() == 0) {
                showToast(bus.getData().msg);
                EventBusModel<String> m = new EventBusModel<String>();
                m.caller = "add_device_success";
                m.flag = "add_device_success";
                EventBus.getDefault().post(m);
                finish();
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("RemoveShareCart"))) {
            closeProgressDialog();
            showToast(bus.getData().msg);
        }

        // Other screens send the new name in the caller field, not in data.
        if (bus.flag.equals("modify_vehicle_name")) {
            String vehicleName = bus.caller;
            mTvVehName.setText(vehicleName);
        }
        // A zero code casts the payload to WebBean and opens its url in the web view. The failure
        // flag shows the generic net_error text rather than a server message.
        if (bus.flag.equals(C.message.getSuccessFlag("GetSimInfoPage"))) {
            closeProgressDialog();
            PackageModel retModel = bus.getData();
            if (bus.getCode() == 0) {
                WebBean webBean = (WebBean) retModel.getData();
                goSimActivity(webBean.url);
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("GetSimInfoPage"))) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
        // The new image url arrives in data. This chain uses else-if, so a modify_vehicle_img
        // event is not also tested against the battery branches.
        if (bus.flag.equals("modify_vehicle_img")) {
            String vehicleImg = (String) bus.data;
            setVehPhoto(vehicleImg);
        } else if (bus.flag.equals(C.message.getSuccessFlag("GetBasicSettingInfo"))) {
            closeProgressDialog();
            if (bus.getCode() == 0) {
                VehBasicSettingInfo data = (VehBasicSettingInfo) bus.getData().getData();
                if (data != null)
                    setBatteryTv(data.getTypeName());
            }
        } else if (bus.flag.equals("refreshBattery") && bus.caller.equals("refreshBattery")) {
            Object typeName = bus.data;
            if (typeName != null) {
                setBatteryTv(typeName.toString());
            }
        }

    }

    private void setBatteryTv(String str) {
        tvBatteryType.setText(str);
    }

    private void goSimActivity(String url) {
        Intent intent = new Intent(MyCarDetailsActivity.this, AdWebViewActivity.class);
        intent.putExtra("mUrl", url);
        intent.putExtra("title", getString(R.string.flow_query));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Holds the real plate or the temporary one built in initData; it is sent only with
     * RemoveShareCart.
     */
    private String platNum = "";//车牌号
    @OnClick({R.id.viewCarDetails, R.id.viewCarSetting, R.id.viewAlarmSetting,
              R.id.viewVibrateSetting, R.id.viewLockSetting, R.id.viewBatterySetting,
              R.id.rl_veh_setting, R.id.viewFlow, R.id.btn_unbind, R.id.btCurrentCarUnbind, R.id.llInstruct, R.id.llBluePair})
    @Override
    public void onClick(View v) {
        // bundle is filled only for the vehicle details row; the other rows build their own
        // intents.
        Bundle bundle = new Bundle();
        Intent intent;
        switch (v.getId()) {
            case R.id.viewCarDetails://车辆详情
                bundle.putString("imei", mDevice.imei);
                startActivity(VehicleDetailActivity.class, bundle);
                break;
            case R.id.rl_veh_setting://车辆图片设置
            case R.id.viewCarSetting://车辆设置
                // Shared vehicles get a toast and return before any screen opens. The lock, flow,
                // unbind, pairing and command rows have no such check.
                if (isSharedVehicle) {
                    showToast(getString(R.string.share_veh_cant_operate));
                    return;
                }

                intent = new Intent(this, CarSettingActivityV2.class);
                intent.putExtra("mcType", mDevice.mcType);
                intent.putExtra("imei", mDevice.imei);
                intent.putExtra("icon", mDevice.icon);
                startActivity(intent);
                break;
            case R.id.viewAlarmSetting://报警设置
                if (isSharedVehicle) {
                    showToast(getString(R.string.share_veh_cant_operate));
                    return;
                }
                startActivity(AlarmSettingActivity.class);
                break;
            case R.id.viewBatterySetting://电瓶取电
                if (isSharedVehicle) {
                    showToast(getString(R.string.share_veh_cant_operate));
                    return;
                }

                intent = new Intent(this, BatterySettingV2Activity.class);
                intent.putExtra("imei", mDevice.imei);
                intent.putExtra("isFromHone",true);
                intent.putExtra("isSetting",true);
                startActivity(intent);
                break;
            case R.id.viewVibrateSetting://震动灵敏度设置
                if (isSharedVehicle) {
                    showToast(getString(R.string.share_veh_cant_operate));
                    return;
                }

                intent = new Intent(this, VibrateSettingActivity.class);
                intent.putExtra("imei", mDevice.imei);
                startActivity(intent);
                break;
            case R.id.viewLockSetting://自动锁车
                intent = new Intent(this, AutoLockActivity.class);
                intent.putExtra("imei", mDevice.imei);
                intent.putExtra("mcType", mDevice.mcType);
                startActivity(intent);
                break;
            case R.id.viewFlow://流量查询
                getSimH5Url();
                break;
            case R.id.btn_unbind://解除绑定
            case R.id.btCurrentCarUnbind://解除绑定当前车
                // Unbinding waits for the dialog's OK, then shows a progress dialog that
                // onEventMainThread closes when either result flag arrives.
                final AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setMsg("确定解绑？");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        showProgressDialog("请稍后");
                        if (!isSharedVehicle) {
                            mSProxy.Method("RemoveCart", mDevice.imei);
                        } else {
                            mSProxy.Method("RemoveShareCart", mDevice.imei, platNum);
                        }
                    }
                });
                alertDialog.show();

                break;

            //蓝牙配对
            case R.id.llBluePair:
                // The pairing screen receives mImei, the device mac as "action_mac", and
                // hadOtherVehicle set to true.
                intent = new Intent(this, BluetoothPairE520V2Activity.class);
                String macStr = mDevice.mac;
                intent.putExtra("imei", mImei);
                intent.putExtra("action_mac", macStr);


                intent.putExtra("hadOtherVehicle", true);

                startActivity(intent);
                break;

            //指令获取
            case R.id.llInstruct:

                // An empty icon falls back to "mtc" before the command screen opens.
                String icon = mDevice.icon;
                if (TextUtils.isEmpty(icon)) {
                    icon = "mtc";
                }
                intent = new Intent(this, CommandActivity.class);
                intent.putExtra("imei", mDevice.imei);
                intent.putExtra("icon", icon);

                startActivity(intent);
                break;
        }

    }

    /**
     * 请求Sim卡信息网页
     */
    private void getSimH5Url() {
        // The page url comes back under the GetSimInfoPage flag and is opened by goSimActivity.
        showProgressDialog(R.string.common_wait_text);
        mSProxy.Method("GetSimInfoPage", mImei);
    }


    /**
     * Splits the string into four-character groups joined by single spaces, with the last group
     * taking what is left. c is the length divided by four, rounded up: "123456789012345" (15
     * characters) gives c = 4 and "1234 5678 9012 345". Null returns an empty string, and so does
     * an empty string, since c is then 0.
     */
    public static String addComma(String str) {
        if (str == null)
            return "";
        String r = "";
        int c;
        if (str.length() % 4 == 0) {
            c = str.length() / 4;
        } else {
            c = str.length() / 4 + 1;
        }
        for (int i = 0; i < c; i++) {
            int start = i * 4;
            int end = (i + 1) * 4;

            // The last group ends at the string's length, so a tail shorter than four characters
            // does not overrun substring.
            end = (i + 1) == c ? str.length() : end;

            if (i == 0) {
                r += str.substring(start, end);
            } else {
                r += " " +str.substring(start, end);
            }

        }
        return r;
    }
}
