/*
 * Requests one vehicle's detail through the service proxy on creation and shows it when the
 * matching reply arrives on the EventBus. onCreate registers for events before calling
 * getCondition, so the reply cannot arrive unheard. getCondition opens a progress dialog, which
 * both the success branch and the failure branch close. setCondition then maps the coded fields to
 * localized labels.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 车况：用 GetCarDetail 取车辆当前状态、ACC、电量、外电、速度和定位时间。
 * extras："imei"、"devicename"。
 */
@ContentView(R.layout.activity_device_condition)
public class DeviceConditionActivity extends BaseActivity {

    @ViewInject(R.id.tv_condition_name)
    TextView tvName;
    @ViewInject(R.id.tv_condition_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_condition_status)
    TextView tvStatus;
    @ViewInject(R.id.tv_condition_acc)
    TextView tvAcc;
    @ViewInject(R.id.tv_condition_electricity)
    TextView tvElectricity;
    @ViewInject(R.id.tv_condition_power)
    TextView tvPower;
    @ViewInject(R.id.tv_condition_speed)
    TextView tvSpeed;
    @ViewInject(R.id.tv_condition_gps_time)
    TextView tvGpsTime;

    private String mImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_vehicle_condition"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The IMEI extra is both displayed and passed as the GetCarDetail argument; a missing
        // extra leaves it null.
        mImei = getIntent().getStringExtra("imei");
        tvName.setText(getIntent().getStringExtra("devicename"));
        tvImei.setText(mImei);
        getCondition();
    }

    private void getCondition() {
        showProgressDialog("");
        mSProxy.Method("GetCarDetail", mImei);
    }

    public void onEventMainThread(EventBusModel em) {
        // Events with a null flag, or with a caller tag other than this screen's getCondition, are
        // ignored.
        if (em.flag == null || !"DeviceConditionActivity.getCondition".equals(em.caller)) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            closeProgressDialog();
            if (em.getCode() == 0) {
                PackageModel pm = em.getData();
                // A missing package, or one flagged isNullRecord, shows the no-result toast
                // instead of filling the fields.
                if (pm != null && !pm.isNullRecord) {
                    setCondition((DeviceDetail) pm.getData());
                } else {
                    showToast(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    /**
     * status "0" 离线、"1" 静止、"2" 行驶；acc "1" 为开；powerStatus "1" 为外电已接通。
     */
    private void setCondition(DeviceDetail detail) {
        // Any status other than "0", "1" or "2", including null, leaves the status field empty.
        String status;
        if ("0".equals(detail.status)) {
            status = mLanguageUtil.getString("main_device_status_offline");
        } else if ("1".equals(detail.status)) {
            status = mLanguageUtil.getString("main_device_status_static");
        } else if ("2".equals(detail.status)) {
            status = mLanguageUtil.getString("main_device_status_running");
        } else {
            status = "";
        }
        tvStatus.setText(status);
        tvAcc.setText(mLanguageUtil.getString("1".equals(detail.acc) ? "main_device_detail_acc_on" : "main_device_detail_acc_off"));
        // The raw electricity value gets a percent sign appended, e.g. "85" shows as "85%".
        tvElectricity.setText(detail.electricity + "%");
        // Only "1" uses the localized connected label; every other value shows a fixed,
        // non-localized text.
        tvPower.setText("1".equals(detail.powerStatus) ? mLanguageUtil.getString("main_device_power_state_connected") : "未接通");
        // The speed text comes from DeviceDetail.getSpeed rather than a raw field, so its format
        // is decided there.
        tvSpeed.setText(detail.getSpeed());
        tvGpsTime.setText(detail.gpsTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
