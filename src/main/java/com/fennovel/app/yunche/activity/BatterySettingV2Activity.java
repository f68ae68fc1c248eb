/*
 * Shows the battery types returned by ListBatteryTypes in a vertical list and, when one is tapped,
 * sends UpdateBatteryType for the device given by the "imei" extra. Requests go out through
 * mSProxy, and their answers arrive as EventBus events in onEventMainThread, which closes the
 * progress dialog and branches on the flag. After a successful update the chosen type is broadcast
 * in two events and the screen closes.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.BatteryTypes;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.BatterTypeV2Adapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：电池选择界面（V2）
 */
@ContentView(R.layout.activity_battery_setting_v2)
public class BatterySettingV2Activity extends BaseActivity {

    @ViewInject(R.id.rv_battery)
    RecyclerView rvBattery;

    private String mImei = "";
    /**
     * Type from the most recent tap, kept so the update success handler can pass it on.
     */
    private String curBatteryType;

    private List<BatteryTypes> mBatteryTypes = new ArrayList<>();
    private BatterTypeV2Adapter batterTypeV2Adapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.battery_setting_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        initBatteryView();
        getBatteryData();
    }

    private void initBatteryView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        batterTypeV2Adapter = new BatterTypeV2Adapter(getApplicationContext(), mBatteryTypes);
        rvBattery.setLayoutManager(layoutManager);
        rvBattery.setAdapter(batterTypeV2Adapter);
        batterTypeV2Adapter.setCallBack(new BatterTypeV2Adapter.CallBack() {
            @Override
            public void onItemClickListenter(int position) {
                // Ignores a tap whose index is beyond the current list.
                if (mBatteryTypes.size() > position) {
                    BatteryTypes types = mBatteryTypes.get(position);
                    curBatteryType = types.getBatteryType();
                    updateBatteryType(curBatteryType);
                }
            }
        });
    }

    /**
     * 更新电池类型
     *
     * @param batteryType
     */
    private void updateBatteryType(String batteryType) {
        // The progress dialog is closed in both the success and the failure branch for
        // UpdateBatteryType.
        showProgressDialog("设置电池类型");
        mSProxy.Method("UpdateBatteryType", mImei, batteryType);
    }

    private void getBatteryData() {
        showProgressDialog("获取电池类型中");
        mSProxy.Method("ListBatteryTypes");
    }

    /**
     * The branches are exclusive; each success branch checks the code, and a non-zero code shows
     * the server's message instead of going on.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("ListBatteryTypes"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                PackageModel packageModel = event.getData();
                List<BatteryTypes> mData = (List<BatteryTypes>) packageModel.getData();
                // The list is replaced, not appended, so loading it again does not duplicate
                // entries.
                mBatteryTypes.clear();
                mBatteryTypes.addAll(mData);
                batterTypeV2Adapter.notifyDataSetChanged();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("ListBatteryTypes"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(BatterySettingV2Activity.this, event.getCode()));
        } else if (event.flag.equals(C.message.getSuccessFlag("UpdateBatteryType"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                showToast(event.getData().msg);
                JumpToHome(curBatteryType);
            } else {
                showToast(event.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateBatteryType"))) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
    }

    /**
     * Posts refreshDeviceList and refreshBattery, each carrying the new type in data, and then
     * finishes.
     */
    private void JumpToHome(String batteryType) {
        EventBusModel eventBusModel
                = new EventBusModel();
        eventBusModel.flag = "refreshDeviceList";
        eventBusModel.caller = "refreshDeviceList";
        eventBusModel.data = batteryType;
        EventBus.getDefault().post(eventBusModel);

        EventBusModel eventBusModelBat = new EventBusModel();
        eventBusModelBat.flag = "refreshBattery";
        eventBusModelBat.caller = "refreshBattery";
        eventBusModelBat.data = batteryType;
        EventBus.getDefault().post(eventBusModelBat);

        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so no events reach the activity while it is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
