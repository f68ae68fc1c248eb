/*
 * Hosts the two offline-map pages in a ViewPager with tabs: the city list at position 0 and the
 * download manager at position 1. The adapter is set on the pager before setupWithViewPager,
 * because the tabs take their labels from the adapter's getPageTitle.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 离线地图：两个页签，城市列表（OfflineMapCityListFragment）和下载管理（OfflineMapDownloadManagerFragment）。
 */
@ContentView(R.layout.activity_offline_map)
public class OfflineMapActivity extends BaseActivity {

    @ViewInject(R.id.tab_offline_map)
    TabLayout tabOfflineMap;
    @ViewInject(R.id.vp_offline_map)
    ViewPager vpOfflineMap;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.screens_device_offline_map));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vpOfflineMap.setAdapter(new OfflineMapPagerAdapter(getSupportFragmentManager()));
        tabOfflineMap.setupWithViewPager(vpOfflineMap);
    }

    private class OfflineMapPagerAdapter extends FragmentPagerAdapter {

        OfflineMapPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the download manager; with getCount fixed at 2 only
            // 0 and 1 are asked for. FragmentPagerAdapter calls getItem only when it has no
            // fragment yet for that position, so creating a new instance here is expected.
            return position == 0 ? new OfflineMapCityListFragment() : new OfflineMapDownloadManagerFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same 0 or other split as getItem, so each tab matches its page.
            return getString(position == 0 ? R.string.screens_device_offline_city_list : R.string.screens_device_offline_download_manager);
        }
    }
}
