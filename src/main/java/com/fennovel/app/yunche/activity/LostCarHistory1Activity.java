/*
 * Loads the user's lost-car reports once and lists them. onCreate registers with EventBus,
 * attaches an empty LostCarHistoryAdapter, covers the list with the loading view and sends
 * GetLostCarReportList. The reply handler either fills the adapter and hides the loading view, or
 * switches the loading view to a no-data or error state. Registration is undone in onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.adapter.LostCarHistoryAdapter;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 挂失记录：用 GetLostCarReportList 读取挂失记录（ReportResponse，新的在前），用 LostCarHistoryAdapter 列出；
 * 没有记录时显示无数据。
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
        EventBus.getDefault().register(this);
        // The adapter starts with no data and is filled only when the reply arrives.
        mAdapter = new LostCarHistoryAdapter(this, null);
        mRefreshView.setAdapter(mAdapter);
        // Pull-to-refresh is turned off, so the list is fetched only once, here in onCreate.
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        getReportList();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_lost_history_title));
    }

    private void getReportList() {
        mSProxy.Method("GetLostCarReportList");
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel em) {
        if (!"LostCarHistory1Activity.getReportList".equals(em.caller)) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetLostCarReportList"))) {
            PackageModel pm = em.getData();
            // There are three outcomes. Code 0 with records fills the list. Code 0 with no records
            // or no package shows no-data. A non-zero code shows an error with the server's msg.
            if (em.getCode() == 0 && pm != null && !pm.isNullRecord) {
                mAdapter.setData((List<ReportResponse>) pm.getData());
                mLoadingView.setVisibility(View.GONE);
            } else if (em.getCode() == 0) {
                mLoadingView.showNoResultData();
            } else {
                mLoadingView.showNetworkError(em.msg);
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetLostCarReportList"))) {
            // A failed request shows the generic network error with no server text.
            mLoadingView.showNetworkError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
