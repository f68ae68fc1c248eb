/*
 * Runs a fault check for one device when the screen opens and again on each tap of the start
 * button. startExamination hides the fault link, shows a running message and sends a
 * GetFailureList request through mSProxy. The reply comes back on the EventBus, which is
 * registered in onCreate and unregistered in onDestroy. onEventMainThread turns the reply into a
 * fault count, an error message or a network message. mImei comes from the intent, and mFailureNum
 * is filled in by the last successful reply; the request and the launch of the fault screen both
 * rely on them.
 */
package com.fennovel.app.tailing.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FailureListData;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceMalfunctionActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 车辆体检。读取 String extra "imei"。打开即体检：用 GetFailureList 读取这台车的故障，
 * 显示故障数；有故障时"查看故障"打开 DeviceMalfunctionActivity（"imei"、"failureNum"）。
 */
@ContentView(R.layout.activity_physical_examination)
public class PhysicalExaminationActivity extends BaseActivity {

    /** 体检时一次读取的故障条数 */
    private static final int FAILURE_PAGE_SIZE = 100;

    @ViewInject(R.id.tv_exam_result)
    TextView tvResult;
    @ViewInject(R.id.view_exam_faults)
    View viewFaults;

    private String mImei;
    private int mFailureNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        startExamination();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_exam_title));
    }

    private void startExamination() {
        viewFaults.setVisibility(View.GONE);
        tvResult.setText(getString(R.string.sm_exam_running));
        // Only page 1 is requested, with FAILURE_PAGE_SIZE as the page size, so the count shown
        // later is the size of the list in that one reply.
        mSProxy.Method("GetFailureList", mImei, "1", "" + FAILURE_PAGE_SIZE);
    }

    @OnClick({R.id.bt_exam_start, R.id.view_exam_faults})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exam_start:
                startExamination();
                break;
            case R.id.view_exam_faults:
                Intent intent = new Intent(this, DeviceMalfunctionActivity.class);
                intent.putExtra("imei", mImei);
                // mFailureNum holds whatever the last successful reply set, and the link is made
                // visible only when that count is above zero.
                intent.putExtra("failureNum", mFailureNum);
                startActivity(intent);
                break;
        }
    }

    public void onEventMainThread(EventBusModel model) {
        // Every event on the default bus arrives here, so anything not tagged with this caller
        // string is dropped.
        if (!"PhysicalExaminationActivity.startExamination".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetFailureList"))) {
            PackageModel data = model.getData();
            if (data.code == 0) {
                FailureListData failures = (FailureListData) data.getData();
                // A null result or a null list counts as zero faults, and with zero the fault link
                // stays hidden as startExamination left it.
                mFailureNum = (failures == null || failures.failureList == null) ? 0 : failures.failureList.size();
                if (mFailureNum == 0) {
                    tvResult.setText("未发现故障");
                } else {
                    tvResult.setText("发现" + mFailureNum + "项故障");
                    viewFaults.setVisibility(View.VISIBLE);
                }
            } else {
                // A non-zero code shows the message from the package and leaves mFailureNum at its
                // previous value.
                tvResult.setText(data.msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetFailureList"))) {
            // The failure flag gets a fixed network text instead of any message carried by the
            // event.
            tvResult.setText(getString(R.string.protocol_network_none));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
