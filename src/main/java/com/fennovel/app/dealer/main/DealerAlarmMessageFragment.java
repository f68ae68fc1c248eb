/*
 * Shows a searchable, paged, pull-to-refresh list of alarm records. Every load goes through
 * PageHelper: reset plus nextPage calls back onNextPage, which sends a GetAlarmInfo request
 * through mSProxy with the page index, page size and search text. The reply arrives as an EventBus
 * event in onEventMainThread, which routes it to doOnSucc or doOnFail and stops the refresh
 * animation. Page 1 replaces the adapter contents or shows an empty or error state in the loading
 * view, while later pages are appended. EventBus registration runs from onActivityCreated to
 * onDestroy.
 */
package com.fennovel.app.dealer.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.dealer.DealerAlarmReceiveSettingActivity;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.message.AlarmDetailv2Activity;
import com.fennovel.app.modules.message.adapter.VehicleAlarmAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DealerAlarmMessageFragment extends BaseFragment implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AbsListView.OnScrollListener {

    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.et_search_veh)
    EditText mEtSearchVeh;

    private VehicleAlarmAdapter messageAdapter;
    private PageHelper mPageHelper;
    /**
     * Holds only the page most recently received, not the whole list; each successful reply
     * replaces it.
     */
    private List<AlarmInfo> infoslist = new ArrayList<>();

    @Override
    public void initNavigationBar() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dealer_alarm_message, container, false);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .barColor(R.color.c_white)
                .autoStatusBarDarkModeEnable(true)
                .fitsSystemWindows(true)
                .autoNavigationBarDarkModeEnable(false)
                .navigationBarEnable(false)
                .init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard prevents a second registration if onActivityCreated runs again on the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initEtSearch();
        initView();
        // Must come after initView, because mPageHelper is only created there.
        getAlarmInfoList();
    }

    /**
     * 初始化Et 搜索栏
     */
    private void initEtSearch() {
        mEtSearchVeh.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索
                    getAlarmInfoList();
                }
                // Returning false lets the editor keep its default handling after the search
                // starts.
                return false;
            }
        });
    }

    private void initView(){
        // The listener is set on the inner ListView so that onScrollStateChanged can load the next
        // page automatically.
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        messageAdapter = new VehicleAlarmAdapter(getContext(), null);
        mRefreshView.setAdapter(messageAdapter);
        // BOTH enables the header pull (reload from page 1) and the footer pull (next page);
        // onRefresh tells them apart.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.getRefreshableView().setSelector(new BitmapDrawable());
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        // The rest of the fragment treats page index 1 as the first page when choosing between
        // replacing and appending.
        mPageHelper = new PageHelper(1, 30);
        mPageHelper.setOnPageHelperListener(this);

        //点击事件
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by one to skip the header row the pull-to-refresh list
                // puts first; tapping the first alarm gives position 1 and index 0.
                AlarmInfo info = messageAdapter.getList().get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarm", info);
                // Alarms with a missing, empty or "0" latitude or longitude open nothing on tap,
                // and the bundle built above is then unused.
                if (info.lat == null || "".equals(info.lat) || "0".equals(info.lat)) {
                    return;
                }

                if (info.lng == null || "".equals(info.lng) || "0".equals(info.lng)) {
                    return;
                }

                Intent it = new Intent(getActivity(), AlarmDetailv2Activity.class);
                it.putExtras(bundle);
                startActivity(it);
            }
        });
    }

    private void getAlarmInfoList() {
        // Restarts from the first page. Search, retry, the header pull and several events all use
        // this sequence, so page 1 replaces the list instead of appending.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @OnClick({R.id.iv_setting_alarm_rec})
    public void OnClick(View view){
        switch (view.getId()){
            //报警接收设置
            case R.id.iv_setting_alarm_rec:
                startActivity(DealerAlarmReceiveSettingActivity.class);
                break;
        }
    }

    private void doOnSucc() {
        // On the first page an empty result shows the no-data view, and a non-empty one replaces
        // the adapter contents.
        if (mPageHelper.getCurPageIdx() == 1) {
            if (infoslist.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                messageAdapter.setData(infoslist);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            messageAdapter.addData(infoslist);
        }
        // The received count is passed back so PageHelper can judge whether more pages exist.
        mPageHelper.pageDone(infoslist.size());
    }

    /**
     * Called with null when the server code is non-zero, and with the reply when the code is 0 but
     * the record is empty. Page 1 shows a network error or no-data view respectively, while later
     * pages show a toast instead.
     */
    private void doOnFail(PackageModel<List<AlarmInfo>> data) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (data == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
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
        mPageHelper.pageFail();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-loading fires only when a scroll state change happens while the last row is visible
        // and PageHelper reports another page.
        if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
            mRefreshView.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView view) {
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int pageIndex, int pageSize) {
        // The trimmed search text goes with every page request, including scroll loads, so "  abc
        // " is sent as "abc". Index and size are sent as strings, for example "2" and "30".
        String keyWord = mEtSearchVeh.getText().toString().trim();
        mSProxy.Method("GetAlarmInfo", pageIndex + "", pageSize + "", keyWord);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The header pull reloads from page 1. The footer pull either loads the next page or, when
        // none remains, ends the refresh at once, since no request will arrive to end it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    public void onEventMainThread(EventBusModel model) {
        // 接收报警信息切换
        if (model.type == 3 && model.flag.equals("turn_alarm_msg") && model.caller.equals("turn_alarm_msg")) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        }

        if (model.flag.equals(C.message.getSuccessFlag("GetAlarmInfo"))) {
            PackageModel<List<AlarmInfo>> data = model.getData();
            // Code 0 with data goes to doOnSucc, and code 0 with an empty record goes to
            // doOnFail(data). Any other code goes to doOnFail(null), which page 1 shows as a
            // network error.
            if(data.code == 0){
                if (!data.isNullRecord) {
                    infoslist = data.getData();
                    doOnSucc();
                } else {
                    doOnFail(data);
                }
            }else{
                doOnFail(null);
            }
            // The refresh animation is stopped after every reply, whatever its outcome.
            if(mRefreshView != null){
                mRefreshView.onRefreshComplete();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetAlarmInfo"))) {
            if(mRefreshView != null){
                mRefreshView.onRefreshComplete();
            }
            // On a transport failure the loading view is hidden, except on page 1, where it shows
            // the network error with its retry action.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }else if(model.flag.equals("msg_refresh")){
            getAlarmInfoList();
        }
        //报警设置更改成功eventbus
        if (model.flag.equals("alarm_change") && model.caller.equals("alarm_change")) {
            //重新获取当前报警信息数据
            getAlarmInfoList();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
