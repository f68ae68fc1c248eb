/*
 * Hosts two tabs in a ViewPager: the alarm receive settings fragment and a vehicle alarm settings
 * fragment, with TabLayout headers taken from the adapter's page titles. initView builds both
 * fragments and their titles in matching order and hands the two lists to MyFragmentAdapter, and
 * the navigation menu button closes the screen.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

@ContentView(R.layout.activity_alarm_setting)
public class AlarmSettingActivity extends BaseActivity {

    @ViewInject(R.id.tab_alarm_veh)
    TabLayout tabAlarm;
    @ViewInject(R.id.vp_content)
    ViewPager vpContent;
    private ArrayList<Fragment> mList = new ArrayList<Fragment>();

    private ArrayList<String> mTitle = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 过滤告警
        initView();
    }

    @Override
    public void initNavigationBar() {
    }

    private void initView() {
        mTitle.add("筛选告警");
        mTitle.add("筛选车辆");
        AlarmReceiveSettingFragment mAlarmFragment = new AlarmReceiveSettingFragment();
        VehicleAlarmSettingFragment mVehFragment = new VehicleAlarmSettingFragment();
        mList.add(mAlarmFragment);
        mList.add(mVehFragment);
        // mTitle needs an entry for every fragment index, since getPageTitle indexes it by the
        // same position getItem uses on mList.
        vpContent.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(),mList,mTitle));
        // Linking after setAdapter lets the TabLayout create one tab per page, labelled by
        // getPageTitle.
        tabAlarm.setupWithViewPager(vpContent);
    }

    @OnClick({R.id.views_nav_menu_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.views_nav_menu_btn:
                finish();
                break;
        }
    }


    /**
     * Serves pages from the lists passed in, which are the activity's own list objects, so the
     * page count is whatever mList holds.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mList;
        private ArrayList<String> mTitle;

        public MyFragmentAdapter(FragmentManager fm,ArrayList<Fragment> mList,ArrayList<String> mTitle) {
            super(fm);
            this.mTitle = mTitle;
            this.mList = mList;
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle.get(position);
        }
    }
}
