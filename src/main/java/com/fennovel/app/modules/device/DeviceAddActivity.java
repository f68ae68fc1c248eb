/*
 * Collects an IMEI and passes it to the owner-binding screen, then closes itself when a
 * device-added or switch-to-index event arrives on the EventBus. Both the hardware back key and
 * the navigation bar's back button go through onBackPressed. That method opens a follow-up screen
 * only when this activity is the task root, so backing out never leaves the user with no screen.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginNewActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 添加设备：输入设备 IMEI，下一步到 VehicleBindOwnerActivity 绑定车主。绑定完成后
 * （"add_device_success" 或 "switch_to_index"）本界面关闭。
 * 返回时若下面已没有界面：extra "shouldGoLogin" 为 true（没有车辆、其他界面都已关闭）去登录界面，
 * extra "RegisterSuccessActivity" 为 "MainActivity"（注册后直接来添加）去主界面。
 */
@ContentView(R.layout.activity_device_add)
public class DeviceAddActivity extends BaseActivity {

    @ViewInject(R.id.et_device_imei)
    EditText etImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_success_to_add"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Sends the navigation bar's back button through onBackPressed, so it makes the same
        // landing-screen choice as the hardware key.
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @OnClick(R.id.btn_device_add_next)
    public void onClick(View v) {
        // The input is trimmed so that only spaces counts as empty; the IMEI format itself is not
        // checked here.
        String imei = etImei.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            showToast(getString(R.string.screens_device_input_imei));
            return;
        }
        Intent intent = new Intent(this, VehicleBindOwnerActivity.class);
        intent.putExtra("imei", imei);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // 只有本界面是任务里最后一个时才需要另开界面
        if (isTaskRoot()) {
            // shouldGoLogin takes priority when both extras are set; if neither applies, finish()
            // simply ends the task.
            if (getIntent().getBooleanExtra("shouldGoLogin", false)) {
                startActivity(new Intent(this, LoginNewActivity.class));
            } else if ("MainActivity".equals(getIntent().getStringExtra("RegisterSuccessActivity"))) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        finish();
    }

    public void onEventMainThread(EventBusModel em) {
        // The constant is compared first, so an event with a null flag is skipped instead of
        // throwing.
        if ("add_device_success".equals(em.flag) || "switch_to_index".equals(em.flag)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
