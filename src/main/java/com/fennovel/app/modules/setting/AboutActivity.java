package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.PackageUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于：应用名称和版本号（"V" + versionName，与"我的"页相同）。
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_about_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvVersion.setText("V" + PackageUtils.getVersionName(this));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_about_title));
    }
}
