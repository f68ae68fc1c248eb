/*
 * Lets the user rename one vehicle. The save button trims and checks the text, shows a progress
 * dialog and sends UpdateVehicleByParam through mSProxy. The reply comes back on the EventBus to
 * onEventMainThread. The activity registers on the bus in onCreate and unregisters in onDestroy,
 * so replies are handled only while it exists.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 修改车辆名称。读取 String extra "imei"；用 UpdateVehicleByParam(imei, "vehicleName", 名称) 保存，
 * 成功后像 CarSettingInfoModifyActivity 一样广播 modify_vehicle_name（caller 为新名称，data 为 imei）并关闭。
 */
@ContentView(R.layout.activity_vehicle_name)
public class VehicleNameActivity extends BaseActivity {

    @ViewInject(R.id.et_vehicle_name)
    EditText etName;

    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Null when the intent has no "imei" extra; the value is passed unchanged into the update
        // call and into the broadcast.
        mImei = getIntent().getStringExtra("imei");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_vehicle_name_title));
    }

    @OnClick({R.id.bt_vehicle_name_save})
    public void onClick(View v) {
        String name = etName.getText().toString().trim();
        // Trimming first means a name made only of spaces counts as empty and is rejected with the
        // hint text.
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.sm_vehicle_name_hint));
            return;
        }
        saveName(name);
    }

    private void saveName(String name) {
        showProgressDialog("请稍后");
        mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleName", name);
    }

    public void onEventMainThread(EventBusModel eMode) {
        // Every EventBusModel on the bus reaches this method, so anything whose caller is not
        // exactly this string is ignored.
        if (!"VehicleNameActivity.saveName".equals(eMode.caller)) {
            return;
        }
        if (eMode.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam"))) {
            closeProgressDialog();
            // Both flags close the dialog. On the success flag, a code of 0 means saved; any other
            // code shows the failure toast and keeps the screen open.
            if (eMode.getCode() == 0) {
                showToast("保存成功");
                EventBusModel msgModel = new EventBusModel();
                msgModel.flag = "modify_vehicle_name";
                // The name is read again from the field when the reply arrives, and trimmed the
                // same way as when it was sent.
                msgModel.caller = etName.getText().toString().trim();
                msgModel.data = mImei;
                EventBus.getDefault().post(msgModel);
                finish();
            } else {
                showToast("保存失败");
            }
        } else if (eMode.flag.equals(C.message.getFailureFlag("UpdateVehicleByParam"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eMode.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
