/*
 * Lists the cities and countries that offer offline map packages in an expandable list, and starts
 * package downloads when a row is tapped. It also keeps two summary rows current: one for the
 * country base package and one for the city the device is in. onActivityCreated creates the
 * offline map instance and wires up the search box, then posts message 1. The handler turns that
 * message into setData, which builds the list and base row, starts location updates and begins a
 * one-second polling loop. The location callback sets cityID, and from then on the loop also
 * refreshes the local-city row; onDestroy ends the loop and releases both clients.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.CityExpandableAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.DownloadProgressButton;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*离线地图城市列表*/
public class OfflineMapCityListFragment extends BaseFragment implements MKOfflineMapListener{

	@ViewInject(R.id.elv_city)
	ExpandableListView cityExpandable_lv;//展示离线地图的可折叠listView
	private CityExpandableAdapter cityExpandAdapter;
	private MKOfflineMap mOffline;
	@ViewInject(R.id.et_search)
	EditText etSearch;//搜索
	private ArrayList<MKOLSearchRecord> offlineCityList = new ArrayList<MKOLSearchRecord>();// 支持离线地图的城市/国家列表
	/**
	 * Holds the most recent result of getAllUpdateInfo; it is overwritten on every call to
	 * getDownloadingCitys or getUpdatedCitys.
	 */
	private ArrayList<MKOLUpdateElement> downloadedMaps;

	@ViewInject(R.id.btnBaseDownload)
	DownloadProgressButton btnBaseDownload;//国家基础包
	@ViewInject(R.id.download_btn)
	DownloadProgressButton btnLocalDownload;//当前城市
	@ViewInject(R.id.tvPackageSize)
	TextView tvPackageSize;//当前城市包大小
	@ViewInject(R.id.tvBaseCommend)
	TextView tvRecommend;//国家名称
	@ViewInject(R.id.tvBasePackageSize)
	TextView tvRecPackageSize;//国家包大小
	@ViewInject(R.id.tvLocalFinish)
	TextView tvLocalFinish;
	@ViewInject(R.id.tvBaseFinish)
	TextView tvBaseFinish;
	@ViewInject(R.id.tvLocalCityName)
	TextView tvLocalCityName;//当前城市名称

	/**
	 * Delay in milliseconds between two polls of download state.
	 */
	private static final int REFRESH_CITY_LIST_TIME = 1000;
	private static final int REFRESH_CITY_LIST = 10001;
	// 同时下载的最大城市数
	private static final int MAX_PERMIT_DOWNLOAD_COUNT = 25;

	/**
	 * The value -1 means no located city has matched an offline record yet, so getNewCityMessage
	 * skips the local-city row until getLocalCityMap sets a real ID.
	 */
	private int cityID = -1;

	//百度定位
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Runs on the thread that created the fragment, so every view update below happens there.
	 * REFRESH_CITY_LIST reschedules itself, and message 1 runs setData once.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_CITY_LIST :
					if (mOffline!=null) {
						getNewCityMessage();
					}
					// Clearing pending copies before re-sending keeps exactly one refresh queued,
					// so the loop cannot multiply if the message is also sent from elsewhere.
					handler.removeMessages(REFRESH_CITY_LIST);
					handler.sendEmptyMessageDelayed(REFRESH_CITY_LIST,REFRESH_CITY_LIST_TIME);
					break;
				case 1:
					setData();
			}
		}
	};

	/**
	 * mOffline must already exist, because initView and setBaseMap both read it. The polling loop
	 * starts last, once the views it updates are populated.
	 */
	private void setData() {
		initView();
		setBaseMap();
		//百度地图定位
		mLocationClient = new LocationClient(MainApplication.getInstance());// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);// 注册监听函数
		setLocationOption();
		mLocationClient.start();
		handler.sendEmptyMessage(REFRESH_CITY_LIST);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_offline_map_city_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Releases an instance left over if this fragment's activity is created again, before a
		// new one replaces it.
		if (mOffline != null) {
			mOffline.destroy();
		}
		mOffline = new MKOfflineMap();
		// Registers this fragment as the receiver of onGetOfflineMapState events.
		mOffline.init(this);
		ArrayList<MKOLSearchRecord> offlineCityList = mOffline.getOfflineCityList();
		this.offlineCityList.addAll(offlineCityList);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Searches again after every edit. An empty box or a name with no match falls back
				// to the full list, so the list never goes blank.
				ArrayList<MKOLSearchRecord> records = mOffline.searchCity(etSearch.getText().toString());
				if( records != null && records.size() >0 ){
					setCityList(records);
				}else{
					setCityList(mOffline.getOfflineCityList());
				}
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Repeats the search for the keyboard search key. Returning true consumes the
				// action; any other action is left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					ArrayList<MKOLSearchRecord> records = mOffline.searchCity(etSearch.getText().toString());
					if( records != null && records.size() >0 ){
						setCityList(records);
					}else{
						setCityList(mOffline.getOfflineCityList());
					}
					return true;
				}
				return false;
			}
		});
		// setData runs through the handler about 200 ms later rather than inline.
		handler.sendEmptyMessageDelayed(1, 200);
	}

	/**
	 * 初始化城市列表
	 */
	private void initView(){
		cityExpandable_lv.setGroupIndicator(null);
		cityExpandable_lv.setDivider(null);

		setCityList(mOffline.getOfflineCityList());
	}

	/**
	 * Builds a child list that runs parallel to the groups, so child index i belongs to group i. A
	 * group with sub-cities gets itself as the first child, followed by its sub-cities; a province
	 * with 3 cities therefore yields 4 children. A group without sub-cities gets an empty list so
	 * the indices stay aligned.
	 */
	private void setCityList(ArrayList<MKOLSearchRecord> city_lv_list){
		ArrayList<List<MKOLSearchRecord>> cityChildName_lv_list = new ArrayList<List<MKOLSearchRecord>>();
		for (MKOLSearchRecord record : city_lv_list) {
			if (record.childCities != null) {
				ArrayList<MKOLSearchRecord> ll = new ArrayList<MKOLSearchRecord>();
				ll.add(record);
				for (MKOLSearchRecord r : record.childCities) {
					ll.add(r);
				}
				cityChildName_lv_list.add(ll);
			}else {
				cityChildName_lv_list.add(new ArrayList<MKOLSearchRecord>());
			}
		}

		//设置City_listView属性
		initCityExpandableListView(city_lv_list,cityChildName_lv_list);
	}

	/**
	 * 初始化city的控件
	 */
	private void initCityExpandableListView(final ArrayList<MKOLSearchRecord> group, final ArrayList<List<MKOLSearchRecord>> child){

		//为视图绑定数据源
		cityExpandAdapter = new CityExpandableAdapter(getContext(), group, child, mOffline);
		// A new adapter replaces the old one each time the list is rebuilt, for example on every
		// search edit.
		cityExpandable_lv.setAdapter(cityExpandAdapter);
		//组监听
		cityExpandable_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				//点击进行下载

				MKOLSearchRecord gorup_record =  group.get(groupPosition);
					// Only leaf groups download on click and return true. Groups with sub-cities
					// return false, so the list expands or collapses them instead.
					if (gorup_record.childCities == null) {//说明该组包就是一个城市包
						// The count covers tasks that are DOWNLOADING or WAITING; once 25 are
						// active, no new task starts.
						if(getDownloadingCitys()>=MAX_PERMIT_DOWNLOAD_COUNT){
							ToastUtil.showToast(getContext(), "超过最大同时下载数", Toast.LENGTH_SHORT);
							return true;
						}
						int cityID = gorup_record.cityID;

						// Any city already in the update info, whatever its status, is reported
						// instead of being started again.
						if(getUpdatedCitys().contains(cityID)){
							ToastUtil.showToast(getContext(), "已存在下载列表中");
						}else{
							mOffline.start(cityID);
							ToastUtil.showToast(getContext(), "已添加到下载任务");
						}
						updateView();
						cityExpandAdapter.notifyDataSetChanged();
						return true;
					}
				return false;
			}
		});

		//组内元素监听
		cityExpandable_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				// Child 0 is the group record itself, so tapping it targets the whole group.
				MKOLSearchRecord child_record = child.get(groupPosition).get(childPosition);
				//点击进行下载
				int cityID = child_record.cityID;
				if(getUpdatedCitys().contains(cityID)){
					ToastUtil.showToast(getContext(), "已存在下载列表中");
				}else{
					if(child_record.cityType==1){//下载包中省份
						// Counts every sub-city the start will add. For example, 20 active tasks
						// plus 6 sub-cities gives 26, which exceeds 25 and is rejected. A record
						// with cityType 1 must therefore have a non-null childCities list.
						if(getDownloadingCitys()+child_record.childCities.size()>MAX_PERMIT_DOWNLOAD_COUNT){
							ToastUtil.showToast(getContext(), "超过最大同时下载数");
							return true;
						}
					}else{
						if(getDownloadingCitys()>=MAX_PERMIT_DOWNLOAD_COUNT){
							ToastUtil.showToast(getContext(), "超过最大同时下载数");
							return true;
						}
					}
					mOffline.start(cityID);
					ToastUtil.showToast(getContext(), "已添加到下载任务");
				}
				updateView();
				cityExpandAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	//获取正在下载的个数
	private  Integer getDownloadingCitys(){
		downloadedMaps = mOffline.getAllUpdateInfo();
		int count = 0;
		if(downloadedMaps == null){
			return 0;
		}
		if(!downloadedMaps.isEmpty()){
			for (Iterator<MKOLUpdateElement> iter = downloadedMaps.iterator(); iter.hasNext();) {
				MKOLUpdateElement element = iter.next();
				if (element.status==MKOLUpdateElement.DOWNLOADING||element.status==MKOLUpdateElement.WAITING) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 获取已在下载列表中的城市ID
	 */
	public ArrayList<Integer> getUpdatedCitys(){
		ArrayList<Integer> cityList = new ArrayList<Integer>();
		downloadedMaps = mOffline.getAllUpdateInfo();
		if(downloadedMaps == null){
			downloadedMaps = new ArrayList<MKOLUpdateElement>();
		}
		if(downloadedMaps.size()!=0){
			for (Iterator<MKOLUpdateElement> iter = downloadedMaps.iterator(); iter.hasNext();) {
				MKOLUpdateElement element = iter.next();
				cityList.add(element.cityID);
			}
		}
		return cityList;
	}

	/**
	 * 下载列表中获取新的城市信息
	 */
	private void getNewCityMessage() {
		getBaseMap();
		if (cityID != -1) {
			setLocalCityMap();
		}
		cityExpandAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the first record of the offline city list as the base package. If the list is empty,
	 * the labels keep their layout text, but the button state is still set.
	 */
	private void setBaseMap() {
		ArrayList<MKOLSearchRecord> records2 = mOffline.getOfflineCityList();
		String name = "";
		String packageSize = "";
		if (records2 != null && records2.size()>0) {
			MKOLSearchRecord record = records2.get(0);
			name = record.cityName;
			long size = record.dataSize;
			tvRecommend.setText(name);
			packageSize = CalcUtils.formatDataSize(size);
			tvRecPackageSize.setText(packageSize);
		}
		getBaseMap();
	}

	/**
	 * Reads the task for ID 1, the same ID the button starts. Each call first resets the button to
	 * visible and the finish label to hidden, so that a state change on a later poll starts from a
	 * known layout.
	 */
	private void getBaseMap() {
		MKOLUpdateElement updateElement = mOffline.getUpdateInfo(1);
		btnBaseDownload.setVisibility(View.VISIBLE);
		tvBaseFinish.setVisibility(View.GONE);
		if (updateElement!=null) {
			int	state = updateElement.status;
			int download_per = updateElement.ratio;
			switch (state) {
				case MKOLUpdateElement.DOWNLOADING:
					// With ratio 42, the button shows progress 42 and the text "42%".
					btnBaseDownload.setState(1);
					btnBaseDownload.setProgress(download_per);
					btnBaseDownload.setCurrentText(download_per+"%");
					break;
				case MKOLUpdateElement.FINISHED:
				// Status 10 is shown the same way as FINISHED.
				case 10:
					btnBaseDownload.setVisibility(View.GONE);
					tvBaseFinish.setVisibility(View.VISIBLE);
					break;
				case MKOLUpdateElement.WAITING:
					btnBaseDownload.setState(1);
					btnBaseDownload.setProgress(0);
					btnBaseDownload.setCurrentText("等待中");
					break;
				default:
					btnBaseDownload.setState(1);
					btnBaseDownload.setProgress(0);
					btnBaseDownload.setCurrentText("下载");
					// The click handler is attached again on every poll while in this state.
					btnBaseDownload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOffline.start(1);
						}
					});
			}
		}else{
			btnBaseDownload.setState(1);
			btnBaseDownload.setProgress(0);
			btnBaseDownload.setCurrentText("下载");
			btnBaseDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOffline.start(1);
				}
			});
		}
	}

	/**
	 * Mirrors getBaseMap for the located city. The click handler reads cityID when it fires, so it
	 * follows any later change made by getLocalCityMap.
	 */
	private void setLocalCityMap() {
		MKOLUpdateElement updateElement = mOffline.getUpdateInfo(cityID);
		btnLocalDownload.setVisibility(View.VISIBLE);
		tvLocalFinish.setVisibility(View.GONE);
		if (updateElement!=null) {
			int	state = updateElement.status;
			switch (state) {
				case MKOLUpdateElement.DOWNLOADING:
					int download_per = updateElement.ratio;
					btnLocalDownload.setState(1);
					btnLocalDownload.setProgress(download_per);
					btnLocalDownload.setCurrentText(download_per+"%");
					break;
				case MKOLUpdateElement.FINISHED:
				case 10:
					btnLocalDownload.setVisibility(View.GONE);
					tvLocalFinish.setVisibility(View.VISIBLE);
					break;
				case MKOLUpdateElement.WAITING:
					btnLocalDownload.setState(1);
					btnLocalDownload.setProgress(0);
					btnLocalDownload.setCurrentText("等待中");
					break;
				default:
					btnLocalDownload.setState(1);
					btnLocalDownload.setProgress(0);
					btnLocalDownload.setCurrentText("下载");
					btnLocalDownload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOffline.start(cityID);
						}
					});
			}
		}else{
			btnLocalDownload.setState(1);
			btnLocalDownload.setProgress(0);
			btnLocalDownload.setCurrentText("下载");
			btnLocalDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOffline.start(cityID);
				}
			});
		}
	}

	/**
	 * Takes the first search result for the located city name. Setting cityID here enables the
	 * local row in the polling loop. No match leaves cityID and the row unchanged.
	 */
	private void getLocalCityMap(String city) {
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity(city);
		String name = "";
		String packageSize = "";
		if (records!=null&&records.size()>0) {
			MKOLSearchRecord record = records.get(0);
			cityID = record.cityID;
			name = record.cityName;
			long size = record.dataSize;
			tvLocalCityName.setText(name+"（当前城市）");
			packageSize = CalcUtils.formatDataSize(size);
			tvPackageSize.setText(packageSize);
			setLocalCityMap();
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
			case MKOfflineMap.TYPE_NEW_OFFLINE:
				Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
				break;
			case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
				break;
			case MKOfflineMap.TYPE_VER_UPDATE:
				break;
			case MKOfflineMap.TYPE_NETWORK_ERROR:
				ToastUtil.showToast(getContext(), "百度地图网络出错~");
				break;
		}
	}

	@Override
	public void initNavigationBar() {

	}

	/**
	 * Called after each download click; it currently does nothing.
	 */
	public void updateView(){


	}

	//定位
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//获取定位结果所在城市
			String cityName = location.getCity();
			getLocalCityMap(cityName);
		}
	}
	/**
	 * 设置定位属性
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");//设置百度定位回调结果的地址类型
		option.setPriority(LocationClientOption.NetWorkFirst);  //设置定位优先级
		option.setPriority(LocationClientOption.GpsFirst); // GPS优先
		option.disableCache(true);//禁用缓存定位
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onDestroy() {
		// Removes every queued message first, so the polling loop cannot touch mOffline after it
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (mOffline != null) {
			mOffline.destroy();
		}
		if (mLocationClient!=null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
