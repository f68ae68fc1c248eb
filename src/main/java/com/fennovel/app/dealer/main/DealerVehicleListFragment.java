/*
 * Shows a dealer's vehicles as a paged, pull-to-refresh list, filtered by a status tab and an
 * optional search keyword, and opens a location screen for a tapped vehicle. Every load goes
 * through PageHelper: getVehicleList, retry, refresh and scroll-to-end call reset and/or nextPage,
 * and the helper's onNextPage callback sends "QueryCompanyVehicleList" through mSProxy with the
 * current status and keyword. Replies come back as EventBus events in onEventMainThread. That
 * method passes them to doOnSucc or doOnFail, which fill the adapter or the LoadingView and report
 * pageDone or pageFail. mSelStatus, countStr and the keyword text are shared state, read when each
 * request is built and when each reply is shown.
 */
package com.fennovel.app.dealer.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.dealer.DealerVehicleLocationActivity;
import com.fennovel.app.dealer.adapter.DealerVehicleListAdapter;
import com.fennovel.app.dealer.entitys.DealerVehicleBean;
import com.fennovel.app.dealer.entitys.DealerVehicleInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 小车列表
 *
 */
public class DealerVehicleListFragment extends BaseFragment implements AbsListView.OnScrollListener , PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, PageHelper.onPageHelperListener {

    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.et_keyword)
    EditText etKeyword;

    @ViewInject(R.id.iv_clear_et)
    ImageView ivClearEt;
    @ViewInject(R.id.tab_veh_status)
    TabLayout tabVehStatus;
    @ViewInject(R.id.tv_veh_count)
    TextView tvVehCount;
    private DealerVehicleListAdapter vehicleListAdapter;
    private List<String> mTitle = new ArrayList<>();
    /**
     * Holds only the rows of the most recent reply, because each success replaces it; the full
     * list lives in the adapter.
     */
    private List<DealerVehicleBean> mDealerVehList = new ArrayList<>();

    private PageHelper mPageHelper;
    //车辆状态
    private String mSelStatus = "ALL";
    //是否为搜索关键字查询
    private boolean mIsSearchKeyWord = false;
    /**
     * Label prefix for the count line. The tab listener sets it, and onEventMainThread appends the
     * server count to it, e.g. "全部车辆数" + 12.
     */
    String countStr = "全部车辆数";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dealer_vehicle_list,container,false);
    }

    @Override
    public void initNavigationBar() {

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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered before initData, because initData sends the first request and its reply
        // arrives only as an event to this object; onDestroy undoes this.
        EventBus.getDefault().register(this);

        initView();
        initData();
        initSearch();
    }

    private void initData() {

        mRefreshView.getRefreshableView().setOnScrollListener(this);

        vehicleListAdapter = new DealerVehicleListAdapter(getContext(),null);
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so position 1 reads row 0
                // of the adapter list.
                DealerVehicleBean dealerVehicleBean = vehicleListAdapter.getList().get(position - 1);
                // A status of -1 marks an inactive vehicle, which only gets a toast; any other
                // status opens the location screen with the bean passed as a serializable extra.
                if (dealerVehicleBean.getStatus() == - 1){
                    showToast("当前车辆未激活");
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dealer_vehicle", dealerVehicleBean);
                    Intent intent = new Intent(getActivity(),com.fennovel.app.dealer.DealerVehicleLocationActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        this.mRefreshView.setAdapter(this.vehicleListAdapter);
        // BOTH lets the header pull reload from the first page and the footer pull fetch the next
        // page, as handled in onRefresh.
        this.mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        this.mRefreshView.setOnRefreshListener(this);
        // A BitmapDrawable with no bitmap draws nothing, so list rows show no press highlight.
        this.mRefreshView.getRefreshableView().setSelector(new BitmapDrawable());
        this.mLoadingView.setNetworkRetryListener(this);
        this.mLoadingView.setVisibility(View.VISIBLE);
        this.mLoadingView.showLoadingView();
        // Pages start at index 1, the value the reply handlers check to tell a first page from a
        // later one, with 30 rows per request.
        this.mPageHelper = new PageHelper(1, 30);
        this.mPageHelper.setOnPageHelperListener(this);
        getVehicleList();

    }

    @OnClick(R.id.iv_clear_et)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_et:
                etKeyword.setText("");
                break;
        }
    }

    private void initView() {

        this.mTitle.add("全部");
        this.mTitle.add("行驶中");
        this.mTitle.add("静止中");
        this.mTitle.add("已离线");
        this.mTitle.add("未激活");

        // Each tab's tag is its index in mTitle, so onTabSelected can map the tag back to a status
        // code.
        for (int i = 0; i < this.mTitle.size(); i++) {
            TabLayout.Tab tab = tabVehStatus.newTab();
            tab.setTag(i);
            tab.setText(this.mTitle.get(i));
            tabVehStatus.addTab(tab);
        }
        tabVehStatus.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = (int) tab.getTag();

                // Index 0 to 4 map to ALL, MOVE, STATIC, OFFLINE and NOTACTIVE; an unknown tag
                // leaves the previous status and label in place.
                switch (pos) {
                    case 0:
                        mSelStatus = "ALL";
                        countStr = "全部车辆数";
                        break;
                    case 1:
                        mSelStatus = "MOVE";
                        countStr = "行驶中车辆数";
                        break;
                    case 2:
                        mSelStatus = "STATIC";
                        countStr = "静止中车辆数";
                        break;
                    case 3:
                        mSelStatus = "OFFLINE";
                        countStr = "已离线车辆数";
                        break;
                    case 4:
                        mSelStatus = "NOTACTIVE";
                        countStr = "未激活车辆数";
                        break;
                }
                    // Shows the bare label at once; the vehicle count is appended only when the
                    // reply arrives.
                    tvVehCount.setText(countStr);

                    LogUtil.v(getClass().getSimpleName(), "顶部" + mSelStatus + "tab被选中");
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showLoadingView();
                    getVehicleList();


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 初始化搜索操作
     */
    private void initSearch() {

        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mIsSearchKeyWord = true;
                    // Reads the selection before forcing tab 0. If tab 0 was already selected,
                    // select() fires onTabReselected, which does nothing, so the explicit
                    // getVehicleList call is needed; otherwise onTabSelected issues the request
                    // itself.
                    boolean isALL = tabVehStatus.getTabAt(0).isSelected();
                    tabVehStatus.getTabAt(0).select();
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showLoadingView();
                    if (isALL) getVehicleList();
                    return true;
                }
                return false;
            }
        });

        etKeyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Trimmed, so whitespace-only text counts as empty. Emptying the field, including
                // through the clear button's setText(""), reloads the list without a keyword.
                if (!TextUtils.isEmpty(etKeyword.getText().toString().trim())) {
                    ivClearEt.setVisibility(View.VISIBLE);
                } else {
                    ivClearEt.setVisibility(View.GONE);
                    getVehicleList();
                }
            }
        });
    }

    /**
     * Every full reload goes through reset then nextPage, so it always restarts at page 1 and
     * replaces the list rather than appending.
     */
    private void getVehicleList() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel event) {
        // Replies are matched by the flag built from the method name, so only responses to this
        // list query are handled here.
        if (event.flag.equals(C.message.getSuccessFlag("QueryCompanyVehicleList"))) {
            if (event.getCode() == 0) {
                // A non-zero code skips parsing and goes to doOnFail(null). A zero code with a
                // null device list goes to doOnFail with the package, which lets doOnFail tell the
                // two cases apart.
                PackageModel<DealerVehicleInfo> pkgModel = (PackageModel<DealerVehicleInfo>) event.getData();
                DealerVehicleInfo dealerVehicleInfo = pkgModel.getData();
                int count = dealerVehicleInfo.getDeviceCount();
                tvVehCount.setVisibility(View.VISIBLE);
                tvVehCount.setText(countStr + count);
                List<DealerVehicleBean> dealerVehicleBeans = dealerVehicleInfo.getDeviceList();
                if (dealerVehicleBeans != null) {
                    this.mDealerVehList = dealerVehicleBeans;
                    doOnSucc();
                } else {
                    doOnFail(pkgModel);
                }
            } else {
                doOnFail(null);
            }
            // Both the success and failure branches end the pull-to-refresh spinner, whether the
            // load came from a pull or not.
            if (this.mRefreshView != null)
                this.mRefreshView.onRefreshComplete();
        } else if (event.flag.equals(C.message.getFailureFlag("QueryCompanyVehicleList"))) {
            if (this.mRefreshView != null)
                this.mRefreshView.onRefreshComplete();
            // On a transport failure the loading view is hidden, then shown again as a network
            // error only on the first page. Later pages keep the rows already listed.
            this.mPageHelper.pageFail();
            this.mLoadingView.setVisibility(View.GONE);
            if (this.mPageHelper.getCurPageIdx() == 1) {
                this.mLoadingView.setVisibility(View.VISIBLE);
                this.mLoadingView.showNetworkError();
            }
        } else if (event.flag.equalsIgnoreCase("main_tab_first_click")) {
            getVehicleList();
        }
    }

    private void doOnSucc() {

        // Page 1 replaces the adapter data, or shows the no-result view when empty. Later pages
        // append, e.g. a second page of 30 rows after a first page of 30 gives 60.
        if (this.mPageHelper.getCurPageIdx() == 1) {
            if (mDealerVehList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                vehicleListAdapter.setData(mDealerVehList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            vehicleListAdapter.addData(mDealerVehList);
        }
        // The row count of this reply is handed to the page helper after the view is updated.
        this.mPageHelper.pageDone(mDealerVehList.size());
    }

    private void doOnFail(PackageModel<DealerVehicleInfo> pkgModel) {
        // On the first page, failures show in the LoadingView: a null package means a failed
        // request, and a present package means no list. On later pages they show only as a toast.
        if (this.mPageHelper.getCurPageIdx() == 1) {
            this.mLoadingView.setVisibility(View.VISIBLE);
            if (pkgModel == null) {
                this.mLoadingView.showNetworkError();
            } else {
                this.mLoadingView.showNoResultData();
            }
        } else if (pkgModel == null) {
            showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
        } else if (pkgModel.code == 0) {
            showToast(LanguageUtil.getInstance().getString("data_nomore"));
        } else {
            showToast(pkgModel.msg);
        }
        this.mPageHelper.pageFail();
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // When scrolling stops with the last row in view, the next page loads, but only if the
        // helper reports one.
        if (isLastItemVisible(view)) {
            if (this.mPageHelper.hasNextPage() == true) {
                this.mRefreshView.setAutoPullUpLoading(true);
                this.mPageHelper.nextPage();
            }
        }

    }

    private boolean isLastItemVisible(AbsListView absListView) {
        // Compares against the ListView's final position, e.g. with a count of 31 it is true when
        // position 30 is the last visible.
        if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onNetworkRetryEvent() {
        // Retrying after a network error restarts from page 1, the same as getVehicleList.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {

        // Trimmed here as in the text watcher, so a whitespace-only keyword sends the
        // four-argument request with no keyword.
        String keyword = etKeyword.getText().toString().trim();

        if (!TextUtils.isEmpty(keyword)) {
            // Index and size are sent as strings. The keyword is passed as a fifth argument only
            // when present, after the status code set by the tab listener.
            this.mSProxy.Method("QueryCompanyVehicleList", pageIdx + "", pageSize + "", mSelStatus, keyword);
        } else {
            this.mSProxy.Method("QueryCompanyVehicleList", pageIdx + "", pageSize + "", mSelStatus);
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            this.mPageHelper.reset();
            this.mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // With no next page the spinner must be stopped here, because no request is sent and
            // no reply will end it.
            if (!this.mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                this.mRefreshView.onRefreshComplete();
            } else {
                this.mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
