/*
 * Shows a two-entry menu for lost vehicles, with 车辆挂失 as the navigation title.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_report_car_lose)
public class ReportCarLosedActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆挂失");
    }

    /**
     * view1 starts the first step of a loss report and view2 opens the lost-vehicle history;
     * clicks on any other view fall through the switch and do nothing.
     */
    @Override
    @OnClick({R.id.view1, R.id.view2})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view1:
                startActivity(ReportCarLosedStep1Activity.class);
                break;
            case R.id.view2:
                startActivity(LostCarHistory1Activity.class);
                break;
        }
    }
}
