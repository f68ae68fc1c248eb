/*
 * Lists the faults reported for one device in a paged pull-to-refresh list. onCreate registers
 * with EventBus and reads imei, devicename and failureNum from the intent extras. initView then
 * wires a PageHelper, whose onNextPage callback sends "GetFailureList" through the service proxy.
 * Replies reach onEventMainThread. Parsed pages go to doOnSucc, which replaces the list on page 1
 * and appends later pages; errors go to doOnFail. getFailureList and request are a second path:
 * they build the request URL directly and feed the same doOnSucc and doOnFail.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FailureList;
import com.fennovel.app.entitys.FailureListData;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.DeviceMaifunctionAdapter;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.TObserver;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备-故障列表
 */
@ContentView(R.layout.device_vehicle_malfunction_activity)
public class DeviceMalfunctionActivity extends BaseActivity implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener,
        View.OnClickListener,AbsListView.OnScrollListener {


    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    private DeviceMaifunctionAdapter mAdapter;
    private PageHelper mPageHelper;
    private String keyword = "";
    /**
     * Holds only the page from the latest reply, not the whole list. Each reply overwrites it
     * before doOnSucc reads it.
     */
    private ArrayList<FailureList> mVehicleMalfunctionList;
    private FailureListData mFailureListData;
    @ViewInject(R.id.tvDeviceName)
    TextView tvDeviceName;
    @ViewInject(R.id.tvErroNum)
    TextView tvErroNum;
    private String mImei;
    private String mName;
    /**
     * Read with Bundle.getInt, so it is 0 when the extra is missing. It is shown only when the
     * first page has rows.
     */
    private int failureNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_vehicle_malfunction_activity);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Must run before initView, which shows mName and starts the first-page request that uses
        // mImei.
        getIntentDatas();
        initView();
    }

    @Override
    public void onClick(View view) {
        view.getId();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mNavigation.setNavTitle(mLanguageUtil.getString("common_vehicle_malfunction"));
        tvDeviceName.setText(mName);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        mAdapter = new DeviceMaifunctionAdapter(this, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH enables pulling down and pulling up, which reach the header and footer branches of
        // onRefresh.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        // Resetting and then calling nextPage starts loading the first page as soon as the screen
        // opens.
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onNextPage(int pageNo, int pageSize) {
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("GetFailureList", mImei, "" + pageNo, "" + pageSize);
        }
    }



    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // With no page left, the refresh is ended here, because no request will arrive to end
            // it.
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }


    private void doOnSucc() {
        // On page 1 an empty or null result shows the no-result view. Otherwise it sets the fault
        // count and replaces the rows. Later pages are appended.
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mVehicleMalfunctionList == null || mVehicleMalfunctionList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                tvErroNum.setText(failureNum +"");
                mAdapter.setData(mVehicleMalfunctionList);
                mLoadingView.setVisibility(View.GONE);
            }

        } else {
            mAdapter.addData(mVehicleMalfunctionList);
        }
        // Reports this page's row count, 0 when null, e.g. a page of 10 faults gives pageDone(10).
        mPageHelper.pageDone(mVehicleMalfunctionList == null ? 0 : mVehicleMalfunctionList.size());
    }

    /**
     * A null argument means the request itself failed. On page 1 it sets the loading view (network
     * error for null, no data otherwise). On later pages it shows a toast: "data_nomore" for code
     * 0, otherwise the code. pageFail is always called.
     */
    private void doOnFail(PackageModel code) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (code == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (code == null) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (code.code == 0) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                ToastUtil.showToast(this, code.code);
            }
        }
        mPageHelper.pageFail();
    }

    public void onEventMainThread(EventBusModel model) {
        // Runs for every event, including ones this screen ignores, so any refresh indicator is
        // stopped.
        mRefreshView.onRefreshComplete();
       if (model.flag.equals(C.message.getSuccessFlag("GetFailureList"))
                && model.caller.equals("DeviceMalfunctionActivity.onNextPage")) {
            PackageModel mData = model.getData();
            if (mData.code == 0) {
                if (!mData.isNullRecord) {
                    // failureList inside may be null. doOnSucc treats that as an empty page.
                    mFailureListData = (FailureListData) mData.getData();
                    mVehicleMalfunctionList = mFailureListData.failureList;
                    doOnSucc();
                } else {
                    // A null record clears the list, so the first page shows the no-result view.
                    mVehicleMalfunctionList = new ArrayList<>();
                    doOnSucc();
                }
            } else {
                doOnFail(mData);
            }
           mRefreshView.onRefreshComplete();
        } else if (model.flag.equals(C.message.getFailureFlag("GetFailureList"))) {
           mRefreshView.onRefreshComplete();
            mPageHelper.pageFail();
            // Hidden first, then shown again with the network error only on the first page.
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getIntentDatas() {
        // Requires the intent to carry extras: getExtras() is dereferenced directly.
        mImei = getIntent().getExtras().getString("imei");
        mName = getIntent().getExtras().getString("devicename");
        // Falls back to the imei when no name was passed, so the header never shows an empty name.
        mName = TextUtils.isEmpty(mName) ? mImei : mName;
        failureNum = getIntent().getExtras().getInt("failureNum");
    }

    public void getFailureList(int pageNo,int pageSize){
        Map<String, String> arg = new HashMap<>();
        // A "/" is inserted only when API_HOST lacks a trailing one. The query carries
        // method=getFailureList, the imei, ver=2, pageNo and pageSize.
        arg.put("url", Constant.API_HOST + new String(Constant.API_HOST.endsWith("/") ? "" : "/") + "api?method=getFailureList&imei=" + mImei + "&ver=2" + "&pageNo=" + pageNo + "&pageSize=" + pageSize);
        request(arg);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void request(Map<String, String> arg) {
        ConnectServiceImpl.DynamicUrl(arg, new TObserver(arg) {
            @Override
            public void tNext(String json) {
                mRefreshView.onRefreshComplete();
                LogUtil.e(json);
                Gson gson = new Gson();
                // Parses the envelope first to read code. The "data" field is then parsed
                // separately into FailureListData.
                PackageModel code = gson.fromJson(json, new TypeToken<PackageModel>() {
                }.getType());
                if (code.code == 0) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(json);
                        mFailureListData = gson.fromJson(jsonObject.get("data").toString(), FailureListData.class);
                        // A null data object becomes an empty list, so page 1 shows the no-result
                        // view. A missing "data" key throws JSONException and is handled like a
                        // failed request.
                        mVehicleMalfunctionList = mFailureListData == null ? new ArrayList<FailureList>() : mFailureListData.failureList;
                        doOnSucc();
                    } catch (JSONException e) {
                        doOnFail(null);
                        e.printStackTrace();
                    }

                } else {
                    doOnFail(code);
                }
            }

            @Override
            public void reload(Map<String, String> arg) {
                // Retries with the same argument map, so the same page is requested again.
                request(arg);
            }


            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
                // A transport error takes the null path in doOnFail: network error on page 1, a
                // failure toast otherwise.
                doOnFail(null);
            }


        });
    }
}
