/*
 * Shows the version history as a paged pull-to-refresh list and opens a version's introduction
 * page in a web view when a row is tapped. Page requests go out through mSProxy from onNextPage,
 * and answers come back as EventBus events matched against the success and failure flags for
 * "QueryVersionList". A first-page answer replaces the adapter contents and drives the loading
 * view's empty or error states, while later pages are appended, with problems shown as toasts. The
 * activity subscribes to EventBus in onCreate and unsubscribes in onDestroy, so results are only
 * received while it exists.
 */
package com.fennovel.app.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Version;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.setting.adapter.VersionIntrAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 版本历史
 */
@ContentView(R.layout.activity_version_list)
public class VersionIntroductionActivity extends BaseActivity implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener,
        LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    /**
     * Overlay covering the list that shows the loading spinner, the network error with retry, or
     * the no-result state for the first page.
     */
    @ViewInject(R.id.common_loadingview)
    LoadingView mCommonLoadingView;

    @ViewInject(R.id.plv_version)
    PullToRefreshListView rvVersion;

    private VersionIntrAdapter mAdapter;

    private PageHelper mPageHelper;
    /**
     * Holds only the most recently received page, not the whole list; the adapter keeps the
     * accumulated rows.
     */
    private List<Version> versionList = new ArrayList<>();

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.version_introduction));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration comes before the first request so that the response event has a subscriber
        // when it is posted.
        EventBus.getDefault().register(this);
        initView();
        getVersionList();
    }

    private void initView() {
        rvVersion.getRefreshableView().setDividerHeight(CalcUtils.dp2px(this.getBaseContext(), 1));
        rvVersion.getRefreshableView().setOnScrollListener(this);
        mAdapter = new VersionIntrAdapter(this, null);
        rvVersion.setOnItemClickListener(this);
        rvVersion.setAdapter(mAdapter);
        // BOTH enables the header pull, which reloads, and the footer pull, which loads the next
        // page; onRefresh tells them apart.
        rvVersion.setMode(PullToRefreshBase.Mode.BOTH);
        rvVersion.setOnRefreshListener(this);
        mCommonLoadingView.setNetworkRetryListener(this);
        mCommonLoadingView.setVisibility(View.VISIBLE);
        // The spinner stays visible until the first page answer hides it or swaps it for an empty
        // or error state.
        mCommonLoadingView.showLoadingView();
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
    }

    private void getVersionList() {
        // A reset followed by nextPage restarts paging from page one; the same pair is used for
        // the retry and for the pull-down refresh.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }



    /**
     * EventBus calls this on the main thread, so views can be touched directly; events with other
     * flags are ignored.
     */
    public void onEventMainThread(final EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("QueryVersionList"))) {
            // Unchecked cast: a success event for this query is expected to carry a PackageModel
            // holding a list of Version.
            PackageModel<List<Version>> data = (PackageModel<List<Version>>) model.getData();
            if (data.code == 0) {
                // A successful answer that is flagged as having no records goes to doOnFail with
                // the data, which shows the empty state on page one or a "no more" toast later.
                if (!data.isNullRecord) {
                    this.versionList = data.getData();
                    doOnSucc();
                } else {
                    doOnFail(data);
                }
            } else {
                // A nonzero code is passed as null, so doOnFail shows the network error on page
                // one or a generic failure toast on later pages.
                doOnFail(null);
            }
            if (rvVersion != null) {
                // Ends the pull indicator whichever branch ran, so the header or footer does not
                // stay spinning.
                rvVersion.onRefreshComplete();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("QueryVersionList"))) {
            if (rvVersion != null) {
                rvVersion.onRefreshComplete();
            }
            mPageHelper.pageFail();
            // The overlay is hidden first and only shown again for page one, so a failed later
            // page leaves the rows already loaded on screen.
            mCommonLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mCommonLoadingView.setVisibility(View.VISIBLE);
                mCommonLoadingView.showNetworkError();
            }
        }
    }


    private void doOnSucc() {
        //处理刷新加载
        if (mPageHelper.getCurPageIdx() == 1) {
            if (versionList.size() == 0) {
                mCommonLoadingView.setVisibility(View.VISIBLE);
                mCommonLoadingView.showNoResultData();
            } else {
                mAdapter.setData(versionList);
                mCommonLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(versionList);
        }
        // Reports how many items arrived so the page helper can track paging after this page; it
        // runs on both the first-page and append paths.
        mPageHelper.pageDone(versionList.size());
    }

    private void doOnFail(PackageModel<List<Version>> data) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mCommonLoadingView.setVisibility(View.VISIBLE);
            if (data == null) {
                mCommonLoadingView.showNetworkError();
            } else {
                mCommonLoadingView.showNoResultData();
            }
        } else {
            if (data == null) {
                showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
            } else {
                if (data.code == 0) {
                    showToast(LanguageUtil.getInstance().getString("data_nomore"));
                } else {
                    showToast(data.msg);
                }
            }
        }
        // Every failure path ends the pending page request here, whether page one or a later page.
        mPageHelper.pageFail();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page automatically when a scroll state change happens with the last row
        // visible, as long as more pages remain, without waiting for a footer pull.
        if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
            rvVersion.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView view) {
        // True when the last visible position is the final one; for example, 21 items with the
        // last visible position at 20.
        return view.getLastVisiblePosition() == view.getCount() - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Version> list = mAdapter.getList();
        // The clicked position is one higher than the adapter index; position 1 maps to the first
        // version in the adapter list.
        int p = position - 1;
        Intent intent = new Intent(VersionIntroductionActivity.this, MyWebViewActivity.class);
        intent.putExtra("title", list.get(p).getVersionName());


        // Parameters to be signed; the same values are repeated in the query string below
        // alongside the resulting sign.
        Map<String, String> map = new HashMap<String, String>();
        DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null);
        map.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        map.put("ver", "1");
        map.put("versionIntroduceId", list.get(p).getVersionIntroduceId());
        map.put("method", "introduceVersion");

        // Signs the parameter map with md5 through HttpCrypto; the returned value is sent as the
        // sign parameter.
        String url = HttpCrypto.getInstance(this).signRequest(map, "APP_SECRET_PLACEHOLDER", "md5");
        intent.putExtra("url", Constant.API_HOST + "static/public/introduceVersion/index.html#/richText?accessToken=" + SharedPre.getInstance(MainApplication.getInstance()).getToken() + "&method=introduceVersion&sign=" + url + "&ver=1&versionIntroduceId="+list.get(p).getVersionIntroduceId());
        intent.putExtra("title", "版本介绍");
        startActivity(intent);

    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry from the error overlay restarts paging at page one.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int nextPageIdx, int pageSize) {
        // Page index and size are sent as strings; the answer arrives later in onEventMainThread.
        mSProxy.Method("QueryVersionList", "" + nextPageIdx, "" + pageSize);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // On a footer pull with no pages left, the refresh must be completed here, because no
            // request will be sent to end it.
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                rvVersion.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops events from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);

    }
}
