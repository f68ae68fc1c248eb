/*
 * Shows a device's imei and four supported or not supported lines, all read from the launching
 * Intent; the screen makes no requests.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 遥控（远程监控）：显示设备支持哪些远程功能。extras："imei"，以及布尔值 "rvcFlag"、"photoFlag"、
 * "cameraFlag"、"videoFlag"。代码里没有远程监控的接口，这里只显示这些信息。
 */
@ContentView(R.layout.activity_remote_control)
public class RemoteControlActivity extends BaseActivity {

    @ViewInject(R.id.tv_remote_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_remote_rvc)
    TextView tvRvc;
    @ViewInject(R.id.tv_remote_photo)
    TextView tvPhoto;
    @ViewInject(R.id.tv_remote_camera)
    TextView tvCamera;
    @ViewInject(R.id.tv_remote_video)
    TextView tvVideo;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("home_menu_remote_control"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing imei extra leaves the text view empty.
        tvImei.setText(getIntent().getStringExtra("imei"));
        tvRvc.setText(support("rvcFlag"));
        tvPhoto.setText(support("photoFlag"));
        tvCamera.setText(support("cameraFlag"));
        tvVideo.setText(support("videoFlag"));
    }

    private String support(String key) {
        // A missing key reads as false, so any flag the caller leaves out shows 不支持; both labels
        // are literal Chinese text, not looked up through mLanguageUtil.
        return getIntent().getBooleanExtra(key, false) ? "支持" : "不支持";
    }
}
