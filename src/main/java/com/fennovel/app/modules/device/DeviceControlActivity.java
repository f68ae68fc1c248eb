/*
 * Shows a vehicle's name and IMEI and opens live tracking, history playback or fence management
 * for it. Each target receives the whole extras bundle this screen was started with, so all three
 * see the same keys.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 控制台：一辆车的追踪、历史轨迹和围栏入口，收到的 extras 原样转给所开的界面
 * （"imei"、"devicename"、"icon"、"tripflag"、"isobd"、"Status"、"ActivationFlag"、"ExpireFlag"、
 * "latlng"、"userid"、"arraylist"）。
 */
@ContentView(R.layout.activity_device_control)
public class DeviceControlActivity extends BaseActivity {

    @ViewInject(R.id.tv_control_name)
    TextView tvName;
    @ViewInject(R.id.tv_control_imei)
    TextView tvImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_controller"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvName.setText(getIntent().getStringExtra("devicename"));
        tvImei.setText(getIntent().getStringExtra("imei"));
    }

    @OnClick({R.id.ll_control_track, R.id.ll_control_trace, R.id.ll_control_fence})
    public void onClick(View v) {
        // The bundle is read on every click rather than stored; if the activity was started
        // without extras, it is null and is passed on as null.
        Bundle extras = getIntent().getExtras();
        switch (v.getId()) {
            // Each case maps one layout row to one target screen; a click on any other view ID
            // does nothing.
            case R.id.ll_control_track:
                startActivity(DeviceTrackActivity.class, extras);
                break;
            case R.id.ll_control_trace:
                startActivity(DeviceHistoricalTrackActvitiy.class, extras);
                break;
            case R.id.ll_control_fence:
                startActivity(FenceManagerActivity.class, extras);
                break;
        }
    }
}
