/*
 * Fills five text views from one instruction log entry passed as a serializable extra; nothing is
 * fetched, and the fields stay blank when the extra is absent.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 一条指令记录的详情，extra "QueryInstructionLogResult"；其 status 是列表里显示的执行结果文字。
 */
@ContentView(R.layout.activity_command_detail)
public class CommandDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_detail_command_name)
    TextView tvName;
    @ViewInject(R.id.tv_detail_command_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_detail_command_time)
    TextView tvTime;
    @ViewInject(R.id.tv_detail_command_way)
    TextView tvWay;
    @ViewInject(R.id.tv_detail_command_result)
    TextView tvResult;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.screens_device_command_detail));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra key must match the one the caller used; a missing or differently named extra
        // yields null and onCreate stops here.
        QueryInstructionLogResult log = (QueryInstructionLogResult) getIntent().getSerializableExtra("QueryInstructionLogResult");
        if (log == null) {
            return;
        }
        tvName.setText(log.codeName);
        tvImei.setText(log.receiveDevice);
        tvTime.setText(log.sendTime);
        // Only isOffLine "1" shows the offline-send label; any other value, including null, shows
        // the online-send label, e.g. "0" gives common_online_send.
        tvWay.setText("1".equals(log.isOffLine) ? mLanguageUtil.getString("common_offline_send") : mLanguageUtil.getString("common_online_send"));
        tvResult.setText(log.status);
    }
}
