/*
 * Shows a paged, pull-to-refresh device list loaded with GetCarDetailList, and opens a signed web
 * page for flow queries when a row is tapped. PageHelper drives the paging. Its reset and nextPage
 * lead to onNextPage, which sends the page index and page size. The event-bus reply goes to
 * doOnSucc or doOnFail, which fill the adapter and report the page result back to the helper. On
 * the first page, the LoadingView covers the list with a loading, empty or network-error state;
 * later pages report problems with toasts.
 */
package com.fennovel.app.yunche.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.adapter.QueryFluxAdapter;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.ContentView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_query_flux)
public class QeryFluxActivity extends BaseActivity implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener,
        AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    private PageHelper mPageHelper;
    private PullToRefreshListView mRefreshView;
    private LoadingView mLoadingView;

    private EditText mSearchText;
    private QueryFluxAdapter mAdapter;
    private List<Device> mAlarmInfoList;
    private AlertDialog mDialog;
    private String keyword = "";

    private View mDeleteLl, contralBar;
    private TextView tvClear, tvDelete;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("流量查询");
    }


    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        // The adapter starts with no data; doOnSucc sets or appends rows as pages arrive.
        mAdapter = new QueryFluxAdapter(QeryFluxActivity.this, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH allows a pull from the top, which restarts paging, and a pull from the bottom,
        // which loads the next page, as handled in onRefresh.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//刷新模式
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);//设置listener
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);

        mLoadingView.setVisibility(View.VISIBLE);
        // The loading state stays until the first page's reply hides it or replaces it with an
        // empty or error view.
        mLoadingView.showLoadingView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts at the first page, so coming back to the screen reloads the list
        // from scratch.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel em) {
        if (em.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            PackageModel pm = em.getData();
            // There are three outcomes. Code 0 with records goes to doOnSucc. Code 0 marked
            // isNullRecord goes to doOnFail with the package, meaning no data. Any other code goes
            // to doOnFail with null, which is handled like a network error.
            if (pm.code == 0) {
                    if (!pm.isNullRecord) {
                        mAlarmInfoList = (List<Device>) pm.getData();
                        doOnSucc();
                    } else {
                        doOnFail(pm);
                    }
            }
            else {
                doOnFail(null);
            }
            // The pull animation ends after every success-flag reply, whether rows came back or
            // not.
            if (mRefreshView != null) mRefreshView.onRefreshComplete();
        } else if (em.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            if (mRefreshView != null) mRefreshView.onRefreshComplete();
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            // On the first page the error view replaces the list; on later pages the rows already
            // loaded stay visible.
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }
    }

    private void doOnSucc() {
        // Page index 1 replaces the adapter's data and later pages append to it. An empty first
        // page shows the no-result view and leaves the adapter unchanged.
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mAlarmInfoList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                //显示数据
                mAdapter.setData(mAlarmInfoList);
                mLoadingView.setVisibility(View.GONE);

            }
        } else {
            mAdapter.addData(mAlarmInfoList);
        }
        // The helper is told how many rows this page returned, zero included.
        mPageHelper.pageDone(mAlarmInfoList.size());
    }

    private void doOnFail(PackageModel pm) {

        // A null pm means the request failed, and a non-null pm means the server had no records.
        // On page 1 this picks the network-error or no-result view; on later pages it picks a
        // failure toast or a "no more data" toast.
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            //1、无结果显示无结果界面 2、网络出错显示网络错误界面

            if (pm == null) mLoadingView.showNetworkError();
            else mLoadingView.showNoResultData();
        } else {
            //加载下一页出错
            if (pm == null) ToastUtil.showToast(QeryFluxActivity.this, LanguageUtil.getInstance().getString("version_operation_failed"));
            else if (pm.code == 0) ToastUtil.showToast(QeryFluxActivity.this, LanguageUtil.getInstance().getString("data_nomore"));
            else ToastUtil.showToast(QeryFluxActivity.this, pm.code);

        }
        mPageHelper.pageFail();
    }

    /**
     * Acts only while GlobalData.isPush is set. It clears the flag, posts a type-4 event whose
     * flag and caller name the push receiver class, and cancels every notification this app has
     * shown.
     */
    private void closeRedPoint() {
        if (GlobalData.isPush) {
            GlobalData.isPush = false;
            EventBusModel em = new EventBusModel(4);
            em.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            em.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(em);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int curIdx, int pageSize) {
        //加载下一页
        mSProxy.Method("GetCarDetailList", curIdx + "", pageSize + "");
    }

    @Override
    public void onNetworkRetryEvent() {
        // The retry button restarts from the first page, the same as a pull from the top.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // When the helper reports no further page, no request is sent. The refresh must
            // therefore be completed here, or the footer would keep showing its progress.
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else mPageHelper.nextPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row opens the same page; the tapped position is not used.
        Intent intent = new Intent(this, MyWebViewActivity.class);
        intent.putExtra("title", "流量查询");
        Map<String, String> param = new HashMap<>();
        // The same timestamp and token go into both the signed parameters and the query string, so
        // the signature covers the values the page sends.
        String timestamp = DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null);
        param.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        param.put("timestamp", timestamp);
        param.put("method", "getCarListSim");
        param.put("ver", "1");
        // The four parameters are signed with md5 through HttpCrypto. The ver and method values in
        // the URL must match those put into param for the signature to fit.
        String signStr = HttpCrypto.getInstance(this).signRequest(param,
                "YOUR_SIGN_SECRET", "md5");
        intent.putExtra("url",
                Constant.API_HOST + "static/public/cloudCar/index.html#/Flowquery/?accessToken=" + SharedPre.getInstance(MainApplication.getInstance()).getToken() + "&sign=" + signStr + "&timestamp=" + timestamp + "&ver=1&method=getCarListSim");
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView view) {
        // Returns true when the last visible row is the adapter's final item, counting from zero.
        return view.getLastVisiblePosition() == view.getCount() - 1;
    }
}
