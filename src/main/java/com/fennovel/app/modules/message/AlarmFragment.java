/*
 * Shows alarm records in a pull-to-refresh list, paging through the GetAlarmInfo request. initView
 * builds the adapter, the list and the page helper, and reload resets the helper and asks it for
 * the next page, which leads to onNextPage sending the request. The reply arrives in
 * onEventMainThread, which fills or extends the list and tells the helper whether the page
 * finished or failed. Pulling down reloads from the first page, and pulling up asks for the next
 * one. The current page index decides whether results replace the list, and whether errors fill
 * the loading view or only show a toast.
 */
package com.fennovel.app.modules.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.message.adapter.AlarmFragmentAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 告警列表（AlarmActivity 里）：GetAlarmInfo 分页，每页 30 条；参数 "imei" 不为空时
 * 作为关键字只查这台设备。点一条有经纬度的告警打开 AlarmDetailv2Activity。
 */
public class AlarmFragment extends BaseFragment implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;

    private AlarmFragmentAdapter mAdapter;
    private PageHelper mPageHelper;
    /**
     * Sent as the last argument of every GetAlarmInfo request, and stays empty when no "imei"
     * argument was given.
     */
    private String mImei = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void initNavigationBar() {
    }

    @Override
    public void initImmersionBar() {
        // 状态栏由 AlarmActivity 设置
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before reload sends the first request, and paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().getString("imei") != null) {
            mImei = getArguments().getString("imei");
        }
        // initView must run before reload, because it creates mPageHelper and connects it to this
        // fragment's onNextPage.
        initView();
        reload();
    }

    private void initView() {
        mAdapter = new AlarmFragmentAdapter(getContext(), null, this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH enables the pull-down header and the pull-up footer, which onRefresh tells apart.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表位置比数据下标多 1（下拉头）
                AlarmInfo alarmInfo = mAdapter.getList().get(position - 1);
                // 只有经纬度都有效时才打开详情
                if (alarmInfo.lat != null && !"".equals(alarmInfo.lat) && !"0".equals(alarmInfo.lat)
                        && alarmInfo.lng != null && !"".equals(alarmInfo.lng) && !"0".equals(alarmInfo.lng)) {
                    Intent intent = new Intent(getActivity(), AlarmDetailv2Activity.class);
                    // The AlarmInfo object itself is put in the extras, so it must be Serializable
                    // or Parcelable.
                    intent.putExtra("alarm", alarmInfo);
                    startActivity(intent);
                }
            }
        });
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        // The loading state stays visible until onEventMainThread hides it or replaces it with a
        // no-data or error view.
        mLoadingView.showLoadingView();
        // Counting starts at page 1, and the event handler treats getCurPageIdx() == 1 as the
        // first-page case.
        mPageHelper = new PageHelper(1, 30);
        mPageHelper.setOnPageHelperListener(this);
    }

    /**
     * 从第一页重新加载
     */
    public void reload() {
        // Clearing the helper first makes the following nextPage start again from the first page.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int pageIndex, int pageSize) {
        // Index and size are sent as strings, for example "1" and "30", followed by the device
        // keyword.
        mSProxy.Method("GetAlarmInfo", pageIndex + "", pageSize + "", mImei);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            reload();
        } else if (refreshView.isFooterShown()) {
            // No request is sent in this branch, so the refresh is completed here or the footer
            // would keep spinning.
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        reload();
    }

    /**
     * Handles both outcomes of GetAlarmInfo, and ignores replies to other requests or from other
     * callers.
     */
    public void onEventMainThread(EventBusModel model) {
        // 只处理自己发出的请求（主界面的告警页也发 GetAlarmInfo）
        if (!"AlarmFragment.onNextPage".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetAlarmInfo"))) {
            PackageModel<List<AlarmInfo>> packageModel = (PackageModel<List<AlarmInfo>>) model.getData();
            // There are three outcomes: rows returned, no rows with code 0, or a non-zero server
            // code.
            if (packageModel.code == 0 && !packageModel.isNullRecord) {
                List<AlarmInfo> list = packageModel.getData();
                if (mPageHelper.getCurPageIdx() == 1) {
                    mAdapter.setData(list);
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mAdapter.addData(list);
                }
                // Reports the row count of the finished page to the helper, for example 30 for a
                // full page.
                mPageHelper.pageDone(list.size());
            } else if (packageModel.code == 0) {
                // 没有记录：第一页显示无数据，后面的页提示没有更多
                if (mPageHelper.getCurPageIdx() == 1) {
                    mAdapter.setData(null);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                } else {
                    showToast(LanguageUtil.getInstance().getString("data_nomore"));
                }
                mPageHelper.pageDone(0);
            } else {
                // A server error on the first page leaves nothing to show, so the retry view
                // appears; on later pages the list stays and only the server message is shown.
                if (mPageHelper.getCurPageIdx() == 1) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNetworkError();
                } else {
                    showToast(packageModel.msg);
                }
                mPageHelper.pageFail();
            }
            // Ends the pull in every branch of the success flag, whatever the code.
            mRefreshView.onRefreshComplete();
        } else if (model.flag.equals(C.message.getFailureFlag("GetAlarmInfo"))) {
            // A transport failure ends the pull and marks the page failed before the error is
            // shown.
            mRefreshView.onRefreshComplete();
            mPageHelper.pageFail();
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            } else {
                showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
