/*
 * Takes a device code (IMEI) typed into an EditText and opens VehicleBindOwnerActivity with it. A
 * blank code only shows a hint. The caller's hadOtherVehicle flag is passed on, and this page
 * closes.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.VehicleBindOwnerActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 扫码添加车辆。相机是设备，这里是它的简单替身：设备二维码上的内容（IMEI）在输入框里填写。
 * 确定后打开 VehicleBindOwnerActivity（"imei" = 扫到的内容，"hadOtherVehicle" 照调用方传入的转交），
 * 本页关闭。
 */
@ContentView(R.layout.activity_mipca_capture)
public class MipcaActivityCapture extends BaseActivity {

    @ViewInject(R.id.et_capture_code)
    EditText etCode;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_capture_title));
    }

    @OnClick({R.id.bt_capture_sure})
    public void onClick(View v) {
        String code = etCode.getText().toString().trim();
        // The code is trimmed first, so blank or whitespace-only input stops here.
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.sm_capture_hint));
            return;
        }
        handleDecode(code);
    }

    /**
     * 扫到的内容交给绑定车主页
     */
    private void handleDecode(String result) {
        Intent intent = new Intent(this, VehicleBindOwnerActivity.class);
        intent.putExtra("imei", result);
        // Passes on the caller's flag; it is false when the caller did not set it.
        intent.putExtra("hadOtherVehicle", getIntent().getBooleanExtra("hadOtherVehicle", false));
        startActivity(intent);
        // Finishes after starting the bind page, so pressing back there does not return to this
        // page.
        finish();
    }
}
