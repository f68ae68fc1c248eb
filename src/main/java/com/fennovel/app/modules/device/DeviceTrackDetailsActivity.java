/*
 * Shows the track points of one ride segment for a device, loaded page by page, along with the
 * device name, IMEI, start date and ride mileage. Intent extras supply the IMEI, the device name
 * and a Segment whose start and end times bound every request. PageHelper drives paging: reset and
 * nextPage lead to onNextPage, which sends QueryTrackDetailPage through mSProxy. The reply arrives
 * as an EventBusModel in onEventMainThread, which routes it to doOnSucc or doOnFail. The mileage
 * first comes from the segment and is replaced once QueryTotalMileageByTime answers, so the
 * activity must stay registered on EventBus from onCreate to onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.TrackDetails;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceTrackDetailsAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 行车轨迹详情
 */
@ContentView(R.layout.activity_device_track_details)
public class DeviceTrackDetailsActivity extends BaseActivity 
		implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener ,AbsListView.OnScrollListener{


	@ViewInject(R.id.tv_veh_name)
	TextView tvVehName;
	@ViewInject(R.id.tv_imei)
	TextView tvImei;
	@ViewInject(R.id.tv_date)
	TextView tvDate;
	@ViewInject(R.id.tv_mileage)
	TextView tvMileage;
	
	@ViewInject(R.id.common_listview)
	PullToRefreshListView mRefreshView;
	@ViewInject(R.id.common_loadingview)
	LoadingView mLoadingView;
	
	private String mImei;
	private String mDeviceName;
	private DeviceTrackDetailsAdapter mAdapter;
	private PageHelper mPageHelper;
	private List<TrackDetails> mTrackDetailsList;
	private Segment mSegment;
	private String mStartTime;
	private String mEndTime;
	
	
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(R.string.common_track_details);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before initDatas sends the mileage request, so the reply event has a
		// receiver.
		EventBus.getDefault().register(this);
		initViews();
		initDatas();
	}


	/**
	 * 初始化数据
	 */
	private void initDatas() {
		Bundle extras = getIntent().getExtras();
		mImei = extras.getString("imei");
		mDeviceName = extras.getString("devicename");
		mSegment = (Segment) extras.getSerializable("segment");
		mStartTime = mSegment.startTime;
		mEndTime = mSegment.endTime;
		
		String startTime = mStartTime;
		// When the start time has exactly one space, only the text before it (the date part) is
		// shown; any other form is shown in full.
		String[] strs = startTime.split(" ");
		if(strs.length == 2){
			startTime = strs[0];
		}
		
		// The segment's own distance is shown at once and stands until the server total arrives in
		// onEventMainThread.
		setDistanceTv(mSegment.getDistance());
		
		tvVehName.setText(""+mDeviceName);
		tvImei.setText(""+mImei);
		tvDate.setText(startTime);
		
		//设置里程
		getRideDistance();
	}


	/**
	 * 设置总里程
	 * @param totle 总里程（米），为空时清空显示
	 */
	private void setDistanceTv(Double totle) {
		// Null means no mileage is known, as after a failed mileage request or one with a non-zero
		// code.
		if(totle == null){
			tvMileage.setText("");
		}else{
			// Metres are truncated to a whole number before conversion: 1234.9 becomes 1234.
			double totalMileage = CalcUtils.metre2KiloMe(new Double(totle).longValue());
			tvMileage.setText("总骑行里程："+totalMileage+"km");
		}
	}
	
	
	
	/**
	 * 获取行车里程
	 */
	private void getRideDistance() {
		mSProxy.Method("QueryTotalMileageByTime",mImei,mStartTime,mEndTime);
	}


	/**
	 * 初始化视图
	 */
	private void initViews() {
		mAdapter = new DeviceTrackDetailsAdapter(getBaseContext());
		mRefreshView.getRefreshableView().setDividerHeight(2);
		mRefreshView.getRefreshableView().setOnScrollListener(this);
		mRefreshView.setOnItemClickListener(this);
		mRefreshView.setAdapter(mAdapter);
		mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		mPageHelper = new PageHelper();
		mPageHelper.setOnPageHelperListener(this);
		mRefreshView.setOnRefreshListener(this);
		
		mLoadingView.setNetworkRetryListener(this);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from the first page, discarding any pages loaded before.
		mPageHelper.reset();
		mPageHelper.nextPage();
	}

	/**
	 * 显示事件
	 * @param model
	 */
	@SuppressWarnings("unchecked")
	public void onEventMainThread(EventBusModel model) {
		if (model.flag.equals(C.message.getSuccessFlag("QueryTrackDetailPage"))) {
			if(model.getCode() == 0){
				// 请求成功
				@SuppressWarnings("rawtypes")
				PackageModel data = model.getData();
				// isNullRecord marks a successful reply with no records. doOnFail gets the package
				// so it can tell this case apart from a network error, which passes null.
				if(!data.isNullRecord){
					mTrackDetailsList = (List<TrackDetails>) data.getData();
					doOnSucc();
				} else{
					doOnFail(data);
				}
				
			}else{
				doOnFail(null);
			}
			if(mRefreshView != null){
				mRefreshView.onRefreshComplete();
			}
		}
		
		else if (model.flag.equals(C.message.getFailureFlag("QueryTrackDetailPage"))) {
			// 请求失败
			if(mRefreshView != null){
				mRefreshView.onRefreshComplete();
			}
			// Reports the failed page to PageHelper before the page index is read below.
			mPageHelper.pageFail();
			
			mLoadingView.setVisibility(View.GONE);
			// Only a failure on the first page replaces the list with the retry view; later pages
			// keep the rows already shown.
			if(mPageHelper.getCurPageIdx() == 1){
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNetworkError();
			}
		}
		
		
		// This is a separate if rather than else-if, so each event is also checked against the
		// mileage flags.
		if (model.flag.equals(C.message.getSuccessFlag("QueryTotalMileageByTime"))) {
			
			if(model.getCode() == 0){
				// 请求成功
				@SuppressWarnings("rawtypes")
				PackageModel data = model.getData();
				// The payload is unboxed from Double and passed to setDistanceTv as metres for the
				// segment's time range.
				double totle = (Double) data.getData();
				setDistanceTv(totle);
			}else{
				setDistanceTv(null);
			}
		}
		else if (model.flag.equals(C.message.getFailureFlag("QueryTotalMileageByTime"))) {
			// 请求失败
			setDistanceTv(null);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page automatically when a scroll settles with the last row visible, as
		// long as PageHelper reports more pages.
		if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
			// 满足条件
			mRefreshView.setAutoPullUpLoading(true);
			mPageHelper.nextPage();
		}
	}
	/**
	 * 判断底部是否有到达
	 * 
	 * @param view view
	 * @return boolean
	 */
	private boolean isLastItemVisible(AbsListView view) {
		// True when the last visible position is the last adapter position: with 5 items, position
		// 4 must be on screen.
		return view.getLastVisiblePosition() == view.getCount() - 1;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onNextPage(int curPageIdx, int pageSize) {
		// The page index and page size are sent as strings alongside the segment's time range.
		mSProxy.Method("QueryTrackDetailPage",mImei,mStartTime,mEndTime,""+curPageIdx,""+pageSize);
	}
	@Override
	public void onNetworkRetryEvent() {
		mPageHelper.reset();
		mPageHelper.nextPage();
	}
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Pull-down reloads from page one. Pull-up loads the next page, or ends the refresh with a
		// toast when no pages remain.
		if (refreshView.isHeaderShown()) {
			mPageHelper.reset();
			mPageHelper.nextPage();
		} else if (refreshView.isFooterShown()) {// 加载更多
			if (!mPageHelper.hasNextPage()) {
				showToast(LanguageUtil.getInstance().getString("data_nomore"));
				mRefreshView.onRefreshComplete();
			} else {
				mPageHelper.nextPage();
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private void doOnSucc() {
		// Page 1 replaces the adapter contents and chooses between the list and the empty view;
		// later pages append.
		if (mPageHelper.getCurPageIdx() == 1) {
			// 第一页
			if (mTrackDetailsList.size() == 0) {
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
			}
			else {
				mAdapter.setData(mTrackDetailsList);
				mLoadingView.setVisibility(View.GONE);
			}
		} else {
			// 分页获取的数据
			mAdapter.addData(mTrackDetailsList);
		}

		// The number of rows returned lets PageHelper decide whether another page follows.
		mPageHelper.pageDone(mTrackDetailsList.size());
	}
	@SuppressWarnings("rawtypes")
	private void doOnFail(PackageModel data) {//获取历史数据失败
		// On page 1 the loading view shows a network error when data is null and no-result
		// otherwise. Later pages keep the list and only show a toast.
		if (mPageHelper.getCurPageIdx() == 1) {
			// 第一页
			mLoadingView.setVisibility(View.VISIBLE);
			if(data == null){
				mLoadingView.showNetworkError();
			}else{
				mLoadingView.showNoResultData();
			}
		} else {
			if (data == null) {//网络错误
				showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
				
			} else {//没有数据 
				// Code 0 with no records means the list has ended; any other code is passed to
				// showToast.
				if (data.code == 0) {
					showToast(LanguageUtil.getInstance().getString("data_nomore"));
				} else {
					showToast(data.code);
				}
			}
		}

		mPageHelper.pageFail();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
