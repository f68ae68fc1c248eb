/*
 * Shows the signed-in user's vehicle alarms in a pull-to-refresh list that loads 30 alarms per
 * page and opens a detail screen for alarms that carry coordinates. Each load resets or advances
 * the page helper; the fragment, as its listener, sends a GetAlarmInfo request from onNextPage.
 * Results come back as EventBus events on the main thread and are routed to doOnSucc or doOnFail.
 * Page 1 replaces the adapter's data and drives the loading view, while later pages are appended
 * or reported in a toast. Pull-down, network retry and the refresh events all restart from page 1.
 */
package com.fennovel.app.modules.message;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.message.adapter.VehicleAlarmAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VehicleAlarmFragment extends BaseFragment implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AbsListView.OnScrollListener {

    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;

    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;

    private VehicleAlarmAdapter messageAdapter;

    /**
     * Holds only the most recently received page, replaced on each successful response; the
     * adapter keeps the accumulated list.
     */
    private List<AlarmInfo> alarmInfos = new ArrayList<>();

    private PageHelper mPageHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_alarm, container, false);
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards against registering twice if the activity is recreated while this fragment
        // instance is kept.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        getAlarmInfoList();
    }

    private void initView() {
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        // The adapter starts with no image helper and no data; rows arrive through setData and
        // addData.
        messageAdapter = new VehicleAlarmAdapter(getContext(), null);
        mRefreshView.setAdapter(messageAdapter);
        // Both ends are enabled: the header pull reloads and the footer pull loads more, as
        // decided in onRefresh.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.setOnRefreshListener(this);
        // An empty drawable as selector removes the default pressed highlight on rows.
        mRefreshView.getRefreshableView().setSelector(new BitmapDrawable());

        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

        mPageHelper = new PageHelper(1, 30);
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //启动详情
                AlarmInfo alarmInfo = messageAdapter.getList().get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarm", alarmInfo);

                // 只有经纬度都有效时才打开详情
                if (alarmInfo.lat != null && !"".equals(alarmInfo.lat) && !"0".equals(alarmInfo.lat)
                        && alarmInfo.lng != null && !"".equals(alarmInfo.lng) && !"0".equals(alarmInfo.lng)) {
                    Intent intent = new Intent(getActivity(), AlarmDetailv2Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Used on start and on a "msg_refresh" event.
     */
    private void getAlarmInfoList() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }


    /**
     * Reads alarmInfos, which the event handler sets just before calling this.
     */
    private void doOnSucc() {
        // On page 1 an empty result shows the no-data view instead of the list.
        if (mPageHelper.getCurPageIdx() == 1) {
            if (alarmInfos.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                messageAdapter.setData(alarmInfos);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            messageAdapter.addData(alarmInfos);
        }

        // Reports the page's item count back to the page helper after the adapter is updated.
        mPageHelper.pageDone(alarmInfos.size());
    }

    /**
     * A null model stands for a non-zero response code; a non-null one is a code-0 response with
     * no records. Page 1 shows this in the loading view, and later pages show a toast.
     */
    private void doOnFail(PackageModel<List<AlarmInfo>> model) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);

            if (model == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (model == null) {
                showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (model.code == 0) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                showToast(model.msg);
            }
        }

        mPageHelper.pageFail();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scrolling to the last row loads the next page without a footer pull, but only while the
        // helper reports more pages.
        if (isLastItemVisible(view)) {
            if (mPageHelper.hasNextPage()) {
                mRefreshView.setAutoPullUpLoading(true);
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * True when the last visible position equals getCount() - 1, e.g. with 30 rows, last visible
     * 29.
     */
    private boolean isLastItemVisible(final AbsListView listView) {
        final int lastItemPosition = listView.getCount() - 1;
        final int lastVisiblePosition = listView.getLastVisiblePosition();
        if (lastVisiblePosition == lastItemPosition) {
            return true;
        }
        return false;
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry from the error view restarts from page 1.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int pageIndex, int pageSize) {
        // Page index and size are sent as strings; the reply arrives in onEventMainThread under
        // the GetAlarmInfo success or failure flag.
        mSProxy.Method("GetAlarmInfo", pageIndex + "", pageSize + "", "");
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // No request is sent here, so the footer animation has to be ended directly or it
            // would keep spinning.
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    public void onEventMainThread(EventBusModel model) {
        // This check does not return, so the same event is still matched against the flags below.
        if (model.type == 3 && model.flag.equals("turn_alarm_msg") && model.caller.equals("turn_alarm_msg")) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        }

        if (model.flag.equals(C.message.getSuccessFlag("GetAlarmInfo"))) {
            // Unchecked cast that depends on the GetAlarmInfo success payload being a page of
            // alarms.
            PackageModel<List<AlarmInfo>> packageModel = (PackageModel<List<AlarmInfo>>) model.getData();

            // Code 0 with records goes to doOnSucc; code 0 with a null record is treated as no
            // data or no more data; any other code is handled as a network error.
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    alarmInfos = packageModel.getData();
                    doOnSucc();
                } else {
                    doOnFail(packageModel);
                }
            } else {
                doOnFail(null);
            }
            if (mRefreshView != null)
                mRefreshView.onRefreshComplete();
        } else if (model.flag.equals(C.message.getFailureFlag("GetAlarmInfo"))) {
            if (mRefreshView != null)
                mRefreshView.onRefreshComplete();
            // Marks the page as failed and hides the loading view, except on page 1, where it
            // shows the network error instead.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }

        } else if (model.flag.equals("msg_refresh")) {
            getAlarmInfoList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so no events reach a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
