/*
 * Shows system messages and vehicle alarms as two pages of a ViewPager, with a TabLayout whose tab
 * titles come from the adapter's page titles. initView builds the pages and opens on the vehicle
 * alarm tab. An EventBus event can switch back to that tab later, so the fragment registers in
 * onActivityCreated and unregisters in onDestroy.
 */
package com.fennovel.app.modules.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MessageFragment extends BaseFragment {

    @ViewInject(R.id.tl_alarm)
    TabLayout tabAlarm;

    @ViewInject(R.id.vp_content)
    ViewPager vpContent;

    /**
     * Pages and their titles are parallel lists: the fragment at an index is shown under the title
     * at the same index.
     */
    private ArrayList<Fragment> mList = new ArrayList<>();
    private ArrayList<String> mTitle = new ArrayList<>();

    @Override
    public void initImmersionBar() {
        // White system bars, with status bar icon colour chosen automatically for contrast.
        ImmersionBar.with(this)
                .barColor(R.color.c_white)
                .autoStatusBarDarkModeEnable(true)
                .fitsSystemWindows(true)
                .autoNavigationBarDarkModeEnable(false)
                .navigationBarEnable(false)
                .init();
    }

    @Override
    public void initNavigationBar() {

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * Titles and fragments must be added in the same order because both are read by position.
     * setupWithViewPager creates the tabs from getPageTitle, and selecting index 1 opens the
     * vehicle alarm page first.
     */
    private void initView() {
        mTitle.add("系统消息");
        mTitle.add("车辆告警");
        mList.add(new SystemMessageFragment());
        mList.add(new VehicleAlarmFragment());

        // The child fragment manager nests the pages inside this fragment.
        vpContent.setAdapter(new MyFragmentAdapter(getChildFragmentManager(),mList,mTitle));
        tabAlarm.setupWithViewPager(vpContent);
        tabAlarm.getTabAt(1).select();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    class MyFragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<String> mTitle;
        private ArrayList<Fragment> mList;

        public MyFragmentAdapter(FragmentManager fm,ArrayList<Fragment> mList,ArrayList<String> mTitle){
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

    /**
     * Only an event with type 3 whose flag and caller are both "turn_alarm_msg" switches to the
     * vehicle alarm tab.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.type == 3 && event.flag
                .equals("turn_alarm_msg") && event.caller
                .equals("turn_alarm_msg")) {
            tabAlarm.getTabAt(1).select();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
