/*
 * Hosts DeviceLocationFragment in its layout container and leaves the navigation bar as it is.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 单车定位：放入 DeviceLocationFragment（当前车辆的地图、详情面板和上一辆/下一辆切换）。
 * 该页自己取车辆列表（GetCarDetailList），显示首页传来的 "device"（没有时为使用中的车辆）。
 */
@ContentView(R.layout.activity_device_single)
public class DeviceSingleActivity extends BaseActivity {

    @Override
    public void initNavigationBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_device_single, new DeviceLocationFragment())
                    .commit();
        }
    }
}
