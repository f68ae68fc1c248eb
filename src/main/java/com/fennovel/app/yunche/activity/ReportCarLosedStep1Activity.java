package com.fennovel.app.yunche.activity;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 车辆挂失第一步（"我要挂失"）。代码里没有提交挂失的接口，这里只说明暂不能在线挂失。
 */
@ContentView(R.layout.activity_report_car_losed_step1)
public class ReportCarLosedStep1Activity extends BaseActivity {

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_report_lost_title));
    }
}
