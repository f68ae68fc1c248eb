/*
 * Shows a notice screen: onCreate puts the "top_title" intent extra into the injected TextView,
 * initNavigationBar sets the bar title, and the confirm button closes the activity.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 系统公告：整屏显示 String extra "top_title"（启动页取到的公告全文），点"确定"关闭。
 */
@ContentView(R.layout.activity_system_notice)
public class SystemNoticeActivity extends BaseActivity {

    @ViewInject(R.id.tv_system_notice)
    TextView tvNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields null, which TextView shows as empty text.
        tvNotice.setText(getIntent().getStringExtra("top_title"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_system_notice_title));
    }

    @OnClick({R.id.bt_system_notice_ok})
    public void onClick(View v) {
        finish();
    }
}
