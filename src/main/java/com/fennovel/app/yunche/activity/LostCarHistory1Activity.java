package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.adapter.LostCarHistoryAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 挂失记录：用 LostCarHistoryAdapter 列出挂失记录（ReportResponse）。
 * 代码里没有读取挂失记录的接口，所以列表为空，显示无数据。
 */
@ContentView(R.layout.activity_lost_car_history)
public class LostCarHistory1Activity extends BaseActivity {

    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;

    private LostCarHistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new LostCarHistoryAdapter(this, null);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showNoResultData();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_lost_history_title));
    }
}
