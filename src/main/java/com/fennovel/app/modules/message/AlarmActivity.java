/*
 * Holds a single AlarmFragment in fl_alarm_content and tells it to reload when the filter screen
 * returns. On a fresh start the fragment is created with the imei argument; after recreation the
 * fragment manager restores it, and only the reference is looked up again.
 */
package com.fennovel.app.modules.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 告警消息界面：放一个 AlarmFragment。
 * 设备菜单带 String extra "imei" 打开时只列这台设备的告警；首页消息图标不带 extra，列全部告警。
 * 标题栏右边"筛选"打开 FiltrateActivity，回来后重新加载列表。
 */
@ContentView(R.layout.activity_alarm)
public class AlarmActivity extends BaseActivity {

    /**
     * Request code for FiltrateActivity; onActivityResult checks only this code and not the result
     * code.
     */
    private static final int REQUEST_FILTRATE = 1;

    private AlarmFragment mAlarmFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding only on a fresh start keeps a restored fragment from being added a second time.
        if (savedInstanceState == null) {
            mAlarmFragment = new AlarmFragment();
            Bundle args = new Bundle();
            // A missing extra puts a null imei into the fragment's arguments.
            args.putString("imei", getIntent().getStringExtra("imei"));
            mAlarmFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_alarm_content, mAlarmFragment).commit();
        } else {
            // Null if the container holds no fragment after recreation, which the check in
            // onActivityResult guards against.
            mAlarmFragment = (AlarmFragment) getSupportFragmentManager().findFragmentById(R.id.fl_alarm_content);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.common_msg_alarm_text));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(mLanguageUtil.getString("common_filtrate_text"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FiltrateActivity.class, REQUEST_FILTRATE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 筛选页保存后直接关闭、不带结果，所以回来就重新加载
        if (requestCode == REQUEST_FILTRATE && mAlarmFragment != null) {
            mAlarmFragment.reload();
        }
    }
}
