/*
 * Displays four record-related extras as read-only text, turning the two flag extras into yes/no
 * labels through yesNo.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 录音：显示设备的录音设置。extras："imei"、"mctype"（设备型号）、"isSetTime"（定时录音是否已设置）、
 * "longRecordValue"（是否支持长时录音）。代码里没有录音的接口，这里只显示这些信息。
 */
@ContentView(R.layout.activity_device_record)
public class DeviceRecordActivity extends BaseActivity {

    @ViewInject(R.id.tv_record_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_record_mctype)
    TextView tvMcType;
    @ViewInject(R.id.tv_record_set_time)
    TextView tvSetTime;
    @ViewInject(R.id.tv_record_long)
    TextView tvLong;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_redio"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvImei.setText(getIntent().getStringExtra("imei"));
        tvMcType.setText(getIntent().getStringExtra("mctype"));
        tvSetTime.setText(yesNo(getIntent().getStringExtra("isSetTime")));
        tvLong.setText(yesNo(getIntent().getStringExtra("longRecordValue")));
    }

    /**
     * Only the exact string "1" gives the fixed yes text. "0", any other value, or a missing extra
     * (null) gives the no text, so an absent flag reads as not set.
     */
    private String yesNo(String flag) {
        return "1".equals(flag) ? "是" : "否";
    }
}
