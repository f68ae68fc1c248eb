/*
 * Shows a settings menu for one device and opens a sub-screen for whichever row is tapped.
 * onCreate copies the "imei", "icon" and "mcType" extras from the launching intent into fields,
 * and onClick later forwards them in the intents it builds, so a missing extra is simply passed on
 * as null. The auto-lock row is hidden unless mcType is exactly "ET500". The navigation bar's menu
 * button closes the screen.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.setting.AlarmSettingActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressWarnings("all")
@ContentView(R.layout.vehicle_setting_activity)
public class VehicleSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Device id read in onCreate; it goes to every sub-screen except the alarm settings screen.
     */
    private String mImei;

    @ViewInject(R.id.llAutoLock)
    View llAutoLock;
    private String mIcon;
    private String mcType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImei = getIntent().getStringExtra("imei");
        mIcon = getIntent().getStringExtra("icon");
        // Only used by the check below that decides whether the auto-lock row is shown.
        mcType = getIntent().getStringExtra("mcType");
        // Calling equals on the literal also covers a missing extra: a null mcType hides the row
        // and does not throw.
        if (!"ET500".equals(mcType)) {
            llAutoLock.setVisibility(View.GONE);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆设置");
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds the six row ids to this method; any other id falls through the switch and does
     * nothing.
     */
    @OnClick( { R.id.llVehicle, R.id.llInstruct, R.id.llAlarm, R.id.llAutoLock,R.id.llVibrate,R.id.llBattery })
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAlarm:
                // The alarm settings screen is started without any extras.
                startActivity(AlarmSettingActivity.class);
                break;
            case R.id.llInstruct:
                Intent intent = new Intent(this, CommandActivity.class);
                intent.putExtra("imei", mImei);
                // The command screen is the only target that also receives the icon.
                intent.putExtra("icon", mIcon);
                startActivity(intent);
                break;
            case R.id.llVehicle:
                Intent intent1 = new Intent(this, VehicleNameActivity.class);
                intent1.putExtra("imei", mImei);
                startActivity(intent1);
                break;
            case R.id.llAutoLock:
                Intent lockIntent = new Intent(this, AutoLockActivity.class);
                lockIntent.putExtra("imei", mImei);
                startActivity(lockIntent);
                break;
            case R.id.llVibrate:
                Intent vibrateIntent = new Intent(this, VibrateSettingActivity.class);
                vibrateIntent.putExtra("imei", mImei);
                startActivity(vibrateIntent);
                break;
            case R.id.llBattery:
                Intent batteryIntent = new Intent(this, BatterySettingNewActivity.class);
                batteryIntent.putExtra("imei", mImei);
                // The battery screen gets two boolean flags, both set to true, on top of the
                // device id.
                batteryIntent.putExtra("isFromHone", true);
                batteryIntent.putExtra("isSetting", true);
                startActivity(batteryIntent);
                break;

        }
    }

}
