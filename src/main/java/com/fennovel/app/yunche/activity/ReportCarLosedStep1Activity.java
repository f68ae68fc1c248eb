/*
 * First step of reporting a car lost. onCreate registers with EventBus, sets single-choice mode
 * and requests GetSimpleCarList. The reply fills mCars and the list with the user's own vehicles.
 * The send button takes the checked row's IMEI and sends SaveLostCarReport. One handler serves
 * both replies, picking the branch by flag, and the page finishes when the report succeeds with
 * code 0.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBean;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 车辆挂失第一步（"我要挂失"）：从 GetSimpleCarList 列出自己的车辆（不含别人授权的），单选一辆，
 * 用 SaveLostCarReport(imei) 挂失；成功后显示应答的 msg 并关闭。
 */
@ContentView(R.layout.activity_report_car_losed_step1)
public class ReportCarLosedStep1Activity extends BaseActivity {

    @ViewInject(R.id.lv_report_lost_vehicle)
    ListView lvVehicle;

    /**
     * Kept in the same order as the list rows, so a checked position indexes the matching vehicle
     * directly. Only vehicles that pass the share filter are added.
     */
    private List<VehicleBean> mCars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        lvVehicle.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getCarList();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_report_lost_title));
    }

    private void getCarList() {
        // The dialog stays up until the car-list reply closes it.
        showProgressDialog("");
        mSProxy.Method("GetSimpleCarList");
    }

    @OnClick({R.id.bt_report_lost_send})
    public void onClick(View v) {
        int position = lvVehicle.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            showToast(getString(R.string.sm_report_lost_no_vehicle));
            return;
        }
        // The position is a valid index because the adapter's names are built in the same loop
        // that fills mCars.
        reportLost(mCars.get(position).imei);
    }

    private void reportLost(String imei) {
        showProgressDialog("请稍后");
        mSProxy.Method("SaveLostCarReport", imei);
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel em) {
        // A prefix match on the caller accepts replies to both requests from this activity. Events
        // with a null flag or caller are ignored.
        if (em.flag == null || em.caller == null || !em.caller.startsWith("ReportCarLosedStep1Activity.")) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetSimpleCarList"))) {
            closeProgressDialog();
            List<String> names = new ArrayList<>();
            if (em.getCode() == 0) {
                PackageModel pm = em.getData();
                if (pm != null && pm.getData() != null) {
                    for (VehicleBean vehicle : (List<VehicleBean>) pm.getData()) {
                        // Integer.valueOf(1).equals handles a null shareStatus, so a vehicle with
                        // no status is listed. Only a status of exactly 1 is skipped.
                        if (!Integer.valueOf(1).equals(vehicle.shareStatus)) { // 别人授权给我的车辆不列出
                            mCars.add(vehicle);
                            names.add(vehicle.vehicleName);
                        }
                    }
                }
            } else {
                // A non-zero code shows RetCode's message, and the list is still set, but empty.
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
            // The adapter is set on every success reply, so the list shows an empty choice list
            // when no vehicles qualify.
            lvVehicle.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        } else if (em.flag.equals(C.message.getSuccessFlag("SaveLostCarReport"))) {
            closeProgressDialog();
            // The server's msg is shown, and the page closes only when the code is 0.
            showToast(em.msg);
            if (em.getCode() == 0) {
                finish();
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetSimpleCarList"))
                || em.flag.equals(C.message.getFailureFlag("SaveLostCarReport"))) {
            // A failure of either request gives the same generic toast.
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
