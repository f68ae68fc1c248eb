/*
 * Shows one device's latest position and live trail on a map. It animates a car marker along newly
 * reported points and lets the user step through a device list, open a panorama screen or share a
 * time-limited track link. Startup reads the device from the intent and calls getLastLocation.
 * onEventMainThread takes the GetLocation reply, places markers via initOverlay/setInitMaker and
 * starts polling through GET_DEVICE_TRACKS on mHandler. Each track batch goes through
 * drawDeviceTrack, which interpolates points with addPoints and hands them to moverCar, whose own
 * handler drives updateTrack point by point and then schedules the next poll. Switching devices
 * runs cancelTrack before the IMEI changes, so the map, pending polls and point lists start empty
 * for the new device.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.device_track_activity)
public class DeviceTrackActivity extends BaseActivity implements OnMapReadyCallback,View.OnClickListener, OnGetAddressCallback,OnPanoramaReadyCallback,
													SlideBottomPanel.OnSilideBottomPanelListener,ShareHelper.SharePlatformActionListener,SlideBottomPanel.OnSlideBottomPanelTitleListiner, ShareHelper.ShareConfirmListener
{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older instance cannot null out a newer one.
	 */
	public static DeviceTrackActivity instance;
	
	@ViewInject(R.id.control_view)
	MapControlView mMapControlView;
	@ViewInject(R.id.ll_track_bottom)
	LinearLayout mBottom;
	@ViewInject(R.id.device_track_share_foot_title)
	TextView mDeviceNameTV;
	@ViewInject(R.id.device_track_share_foot_communicate_time)
	TextView mCommunicateTime;
	@ViewInject(R.id.device_track_share_foot_location_time)
	TextView mLocateTime;
	@ViewInject(R.id.device_track_share_foot_drive_status)
	TextView mStatus;
	@ViewInject(R.id.device_track_share_foot_addr)
	TextView mAddr;
	@ViewInject(R.id.device_track_share_foot_locate_type)
	TextView mLocateType;
	@ViewInject(R.id.device_track_share_foot_device_speed)
	TextView mSpeed;
	@ViewInject(R.id.main_home_foot_locate_num)
	TextView mLocateNo;
	@ViewInject(R.id.device_track_share_foot_acc)
	TextView mAcc;
	@ViewInject(R.id.device_track_share_foot_acc_status)
	TextView mAccStatus;
	@ViewInject(R.id.tv_detail)
	TextView mTvDetail;
	@ViewInject(R.id.device_track_share_slideView)
	SlideBottomPanel mBottomPanel;
	@ViewInject(R.id.panorama_view)
	PanoramaView mPanoramaView;
	@ViewInject(R.id.panorama_full_screen_switch)
	CheckBox panoramaSwitch;
	@ViewInject(R.id.device_track_share_foot_before_car)
	FrameLayout mBeforeFl;
	@ViewInject(R.id.device_track_share_foot_before_next)
	FrameLayout mNextFl;
	@ViewInject(R.id.ll_bottom_parent)
	View bottomParent;
	@ViewInject(R.id.tv_device_track_share_foot_before_car)
	TextView mBeforeDevice;
	@ViewInject(R.id.tv_device_track_share_foot_before_next)
	TextView mNextDevice;
	@ViewInject(R.id.device_track_share_foot_address_tv)
	TextView tvShareAddress;
	@ViewInject(R.id.device_track_share_foot_communicate_tv)
	TextView tvShare;
	@ViewInject(R.id.tv_common_share)
	TextView tvCommonShare;
	@ViewInject(R.id.device_track_location_time_tv)
	TextView tvLocationTime;
	@ViewInject(R.id.tv_speed)
	TextView tvSpeed;
	@ViewInject(R.id.device_track_share_invisible)
	private LinearLayout mTitleView;
	/**
	 * Placeholder child tagged TAG_EMPT; it is created lazily when the panel hides and removed
	 * from mTitleView when the panel shows.
	 */
	private View mEmptView;
	@ViewInject(R.id.device_track_share_layout)
	private RelativeLayout mShare;
	@ViewInject(R.id.ll_detail)
	LinearLayout mLlDetail;
	
	private BitmapDescriptor mDescriptor;
	/**
	 * Car marker icon; setInitMaker builds it from the inflated marker view, and it is rebuilt
	 * once the status image finishes loading.
	 */
	private MyBitmapDescriptor mCarDescriptor;
	private MyBitmapDescriptor mStart;
	
	/**
	 * Start marker (extra info "marker"=0) and car marker ("marker"=2); cancelTrack nulls both
	 * after clearing the map so later code recreates them instead of moving removed overlays.
	 */
	private MyMarker mMarkerStart;
	private MyMarker mMarkerEnd;
	/**
	 * Full trail drawn from mPoints after each animation ends.
	 */
	private MyPolyline mMyPolylineTrack;
	/**
	 * Partial line for the batch currently being animated; it is removed when the batch finishes
	 * and replaced by mMyPolylineTrack.
	 */
	private MyPolyline mSegmentLineTrack;
	/**
	 * Last known location turned into a Track; it is prepended once to the first non-empty track
	 * batch so the line starts at the start marker, then set to null.
	 */
	private Track mStartTrack;

	/**
	 * Message codes for mHandler; the PANORAMA_* codes below go to mPanoramaHandler.
	 */
	private static final int GET_DEVICE_INDEX = 0X65;
	private static final int GET_DEVICE_LOCATION = 0X68;
	private static final int ADDRESS_NO_RESPOND = 0X64;
	private static final int GET_DEVICE_TRACKS = 0X67;
	private static final int PANORAMA_BEGIN = 10;
	private static final int PANORAMA_END = 11;
	private static final int PANORAMA_ERRO = 12;
	/**
	 * Step size passed to MoveSpeed.calcContinuityPoint when filling in points between two
	 * consecutive track positions.
	 */
	private static final double DISTANCE = 0.00001;

	private boolean isPanoramaFullScreen = false;

	/**
	 * Starts non-null so getTracks and moverCar can read it before any reply; replaced by the
	 * getLastLocation reply for the current IMEI.
	 */
	private DeviceLocation mDeviceDetail = new DeviceLocation();
	/**
	 * Index of the shown device in mAllDevices; the previous/next buttons move it and
	 * controlChangeButton reads it.
	 */
	private int mShowDevice = 0;
	/**
	 * True until onResume, so a panorama error raised while the screen is not in front shows no
	 * toast.
	 */
	private boolean isPause = true;

	/**
	 * Forces the first refreshView with coordinates to set up the change buttons and show the
	 * panel title.
	 */
	private boolean mIsFirstComming = true;
	/**
	 * Set false in onCreate and true first thing in onDestroy; the image-load callback checks it
	 * before touching markers.
	 */
	private boolean isDestrpy=true;
	
	/**
	 * Set by a panorama load error and cleared when loading ends; cancelTrack then saves the
	 * panorama preference as on.
	 */
	private boolean isErroPanoramaOpen = false;
	
	private String mImei = "";
	private String mDeviceName = "";
	private String mActivationFlag = "";
	private String mExpireFlag = "";
	private String mUserID = "";
	/**
	 * Device list passed in the "arraylist" extra; empty when none was given.
	 */
	List<Device> mAllDevices = new ArrayList<>();
	
	private boolean mIsShowPanoramaing = false;
	private Map mMap;
	private View mMapView;
	
	private int mTrackColor;
	private String mStartTime = "";
	private String mEndTime = "";
	
	/**
	 * Last location already converted with gpsConversion; the locate button falls back to it when
	 * no track points exist.
	 */
	private MyLatLng mLocatLatlng;
	private Handler movecarHandler;
	/**
	 * Raw points of the latest batch, replaced as a whole on each batch.
	 */
	List<Track> mTracks = new ArrayList<>();
	/**
	 * Converted points of every batch since the last cancelTrack; they form the full trail
	 * polyline.
	 */
	List<MyLatLng> mPoints = new ArrayList<>();
	/**
	 * Converted points drawn so far in the running animation; cleared when a batch ends.
	 */
	List<MyLatLng> mTempPoints = new ArrayList<>();
	private boolean mIsChangeCar = false;
	
	/**
	 * Main-thread handler for polling and the address timeout. The polling cases remove queued
	 * copies of their own code first, so at most one is pending.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Fires 10 s after a reverse-geocode request unless onGetAddress cancels it with a
			// non-empty address.
			case ADDRESS_NO_RESPOND:
				mAddr.setText(mLanguageUtil.getString("main_device_null_addr"));
				break;
			case GET_DEVICE_TRACKS:
				removeMessages(GET_DEVICE_TRACKS);
				getTracks();
				break;
			case GET_DEVICE_LOCATION:
				removeMessages(GET_DEVICE_LOCATION);
				getLastLocation();
				break;
			// Sent from onCreate, so it runs after onCreate returns. It finds mImei's position in
			// the list; with duplicate IMEIs the last match wins, and with no match mShowDevice
			// stays as it was.
			case GET_DEVICE_INDEX:
				if (getIntent().getSerializableExtra("arraylist") != null)
				{
					mAllDevices = (List<Device>) getIntent().getSerializableExtra("arraylist");
				}
				for (int i = 0; i < mAllDevices.size(); i++)
				{
					if (mAllDevices.get(i).imei.equals(mImei))
					{
						mShowDevice = i;
					}
				}
				break;
			default:
				break;
				
			}
		}

	};
	/**
	 * Name shown in the panel title; refreshPartOfBottom writes it.
	 */
	private String currentName;
	
	/**
	 * Moves panorama loader callbacks onto the main thread before views are touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler mPanoramaHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case PANORAMA_BEGIN:
				break;
			case PANORAMA_END:
				isErroPanoramaOpen = false;
				break;
			// On a load error the panorama control is unchecked, the progress dialog is closed and
			// the panorama view is hidden.
			case PANORAMA_ERRO:
				mMapControlView.getPanoramaControl().setChecked(false);
				isErroPanoramaOpen = true;
				closeProgressDialog();
				mIsShowPanoramaing = false;
				mPanoramaView.setVisibility(View.GONE);
				if (!isPause)
				{
					showToast(mLanguageUtil.getString("no_fullview"));
				}
				break;
			}
		}

	};
	private ShareHelper mShareHelper;
	/**
	 * Link built from the GetDeviceinfoDes reply; onSystemShare sends it as text.
	 */
	private String shareUrl;
	/**
	 * Hours the shared link stays valid. A share click resets it to 1, and the validity dialog
	 * result in onActivityResult changes it.
	 */
	private int mValidhour = 1;
	/**
	 * Ciphertext from the GetDeviceinfoDes reply, appended to the share URL.
	 */
	private String des = "";
	/**
	 * Shows the share result toast for the codes posted by onComplete and onError; other codes are
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				showToast(mLanguageUtil.getString("wechat_share_succ"));
				break;
			case 3:
				showToast(mLanguageUtil.getString("friend_share_succ"));
				break;
			case 4:
				showToast(mLanguageUtil.getString("qq_share_succ"));
				break;
			case 6:
				showToast(mLanguageUtil.getString("share_fail"));
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance=this;
		isDestrpy=false;
		// Registration comes before any request is sent, so the GetLocation reply cannot arrive
		// unheard.
		EventBus.getDefault().register(this);
		mShareHelper = new ShareHelper(this);
		mShareHelper.init();
		mImei = getIntent().getExtras().getString("imei");
		mDeviceName = getIntent().getExtras().getString("devicename");
		mActivationFlag = getIntent().getExtras().getString("ActivationFlag");
		mExpireFlag = getIntent().getExtras().getString("ExpireFlag");
		mUserID = getIntent().getStringExtra("userid");
		currentName=mDeviceName;
		initNavigationBar();
		mHandler.sendEmptyMessage(GET_DEVICE_INDEX);
		// The map is built before the IMEI check, so onPause, onResume and onDestroy can call mMap
		// even when the method returns early.
		mMap = new Map();
		mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
		mMap.setOnMapReadyCallback(this);
		// With no IMEI, only a toast is shown: initView is skipped and no location is requested.
		if (mImei.isEmpty())
		{
			showToast(mLanguageUtil.getString("cannot_get_deviceinfo"));
			return;
		}
		initView();
		// Sends the first location request; its reply drives marker placement and the start of
		// track polling.
		getLastLocation();
		mBottom.setVisibility(View.GONE);
		mTvDetail.setEnabled(false);
		mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
	}

	/**
	 * Asks for the latest position with an empty time range. onEventMainThread matches the reply
	 * by the caller "DeviceTrackActivity.getLastLocation". Without a user id nothing is sent.
	 */
	private void getLastLocation()
	{
		if (mUserID == null || mUserID.isEmpty())
		{
			return ;
		}
		mSProxy.Method("GetLocation", mUserID, mImei, "", "");
	}

	/**
	 * Polls for points newer than those already shown. The start is the last stored point's
	 * gpsTime, or for the first poll one second after the last location time, and the end is
	 * mEndTime. Nothing is sent until a location with a time has arrived.
	 */
	private void getTracks()
	{
		if (mDeviceDetail != null && mDeviceDetail.time != null)
		{
			String time = "";
			if (mTracks.size() > 0)
			{
				time = mTracks.get(mTracks.size() - 1).gpsTime;
			} else
			{
				time = addSecTime(mDeviceDetail.time, 1);
			}
			mStartTime = time;
            LogUtil.e("lun","========mStartTime========: "+mStartTime);
			if (mUserID == null || mUserID.isEmpty())
			{
				return ;
			}
			mSProxy.Method("GetLocation", mUserID, mImei, mStartTime, mEndTime);
		}

	}

	/**
	 * Shifts a "yyyy-MM-dd HH:mm:ss" string by sec seconds through epoch milliseconds; with sec=1,
	 * a time of 08:15:59 becomes 08:16:00, and the carry rolls into minutes, hours and days.
	 */
	private String addSecTime(String time, int sec)
	{
		long longToDateLong = DateToStringUtils.dateStr2Long(time);
		long tt = longToDateLong + sec * 1000;
		return DateToStringUtils.longToDateFormat(tt, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Sets localized labels, fixes the query end one year ahead so track polls are open-ended, and
	 * wires the panel, share and locate callbacks.
	 */
	private void initView()
	{
		tvCommonShare.setText(mLanguageUtil.getString("device_share_foot_text"));
		mTvDetail.setText(mLanguageUtil.getString("common_info"));
		tvSpeed.setText(mLanguageUtil.getString("main_device_detail_speed"));
		tvLocationTime.setText(mLanguageUtil.getString("common_location_time_text"));
		tvShare.setText(mLanguageUtil.getString("common_communicate_time_text"));
		tvShareAddress.setText(mLanguageUtil.getString("common_address_text"));
		mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
		Calendar calendar = Calendar.getInstance();
		mAcc.setText(mLanguageUtil.getString("main_device_detail_acc"));
		calendar.add(Calendar.YEAR, 1);
		mEndTime = Functions.longToDateFormat2(calendar.getTimeInMillis());
		mTrackColor=getResources().getColor(R.color.common_mark_my_text);
		
		mBottomPanel.setOnSilideBottomPanelListener(this);
		mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
		// The panorama control stays disabled until a location reply arrives.
		mMapControlView.getPanoramaControl().setEnabled(false);
		mShareHelper.setShareConfirmListener(this);
		mShareHelper.setSharePlatformActionListener(this);
		// The locate button centers on the newest track point, else on the last known device
		// location, else on the phone's stored position.
		mMapControlView.setLocationCallback(new MapControlView.LocationCallback()
		{
			@Override
			public void location()
			{
				if (mTracks != null && mTracks.size() > 0)
				{
					MyLatLng lngBefore = mTracks.get(mTracks.size() - 1).myLatLng();
					mMap.location(lngBefore.gpsConversion(lngBefore));
				} else
				{
					if(mLocatLatlng!=null)
					{
						mMap.location(mLocatLatlng);
					}
					else
					{
						mMap.location(GlobalData.getLatLng());
					}
				}
			}
		});
		mLlDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBottomPanel.isPanelShowing()) {
					mBottomPanel.hidePanel();
				} else {
					mBottomPanel.displayPanel();
				}
			}
		});
	}

	/**
	 * Positions the map controls around the bottom panel. In full mode the top third is left
	 * blank; with height 900, panel 200 and controls 300, 900-300-200-300 = 100 ≥ 0, so the bottom
	 * padding is the panel height. When that sum is negative, the bottom padding becomes 2×blank
	 * minus the controls' height.
	 */
	private void rePaddingMapControlView(boolean isFull)
	{
		showWidgets();
		int childHeight = mMapControlView.getChildViewTotalHeight();
		int height = mMapControlView.getMeasuredHeight();
		int panelHeight = mBottomPanel.getPanelHeight();
		int blank = height / 3;
		if (isFull)
		{
			if (height - blank - panelHeight - childHeight >= 0)
			{
				mMapControlView.setPadding(MapControlView.DEFAULTPADDING, blank + MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, panelHeight);
			} else
			{
				mMapControlView.setPadding(MapControlView.DEFAULTPADDING, blank + MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, blank * 2 - childHeight);
			}
		} else
		{
			mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, panelHeight);
		}
	}

	/**
	 * Makes the controls, panel and bottom bar visible again if any of them is GONE.
	 */
	private void showWidgets()
	{
		if (mMapControlView.getVisibility() == View.GONE)
		{
			mMapControlView.setVisibility(View.VISIBLE);
		}
		if (mBottomPanel.getVisibility() == View.GONE)
		{
			mBottomPanel.setVisibility(View.VISIBLE);
		}
		if (bottomParent.getVisibility() == View.GONE)
		{
			bottomParent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initNavigationBar()
	{
		mNavigation.setNavTitle(getString(R.string.common_track_car));
		mNavigation.setShowBackButton(false);
		mNavigation.setShowRightImage(false);
	}

	public void getDeviceDetail()
	{
		mSProxy.Method("GetCarDetail", mImei);

	}

	/**
	 * Request 1 returns a device picked elsewhere. Its flags come from mAllDevices if it is
	 * listed; otherwise GetCarDetail is requested first, and its reply calls getLastLocation. The
	 * old track is cancelled before either request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == RESULT_OK) && (requestCode == 1))
		{
			panoramaSwitch.setChecked(false);
			Serializable serializable = data.getSerializableExtra("OrganizeDetail");
			OrganizeDetail orgDetail = (OrganizeDetail) serializable;
			mImei = orgDetail.imei;
			mDeviceName = orgDetail.deviceName;
			currentName = mDeviceName;
			mIsChangeCar = true;
			boolean isDeviceInList = false;
			for (Device device : mAllDevices)
			{
				if (device.imei.equals(mImei))
				{
					mActivationFlag = device.activationFlag;
					mExpireFlag = device.expireFlag;
					mShowDevice = mAllDevices.indexOf(device);
					isDeviceInList = true;
				}
			}
			cancelTrack();
			refreshPartOfBottom();
			mBottomPanel.hidePanel();
			mTvDetail.setEnabled(false);
			mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
			if (!isDeviceInList)
			{
				getDeviceDetail();
			} else
			{
				getLastLocation();
			}
		}
		// Request 2 returns the share-validity choice: positions 0 to 4 map to 1, 3, 6, 12 and 24
		// hours, and any other position leaves mValidhour unchanged.
		if(requestCode == 2) {
			if (data == null) return;
			try {
				int currentShare = data.getIntExtra("dialogPosition",0);
				mShareHelper.setSelectTiem(currentShare);
				switch (currentShare) {
				case 0:
					mValidhour = 1;
					break;
				case 1:
					mValidhour = 3;
					break;
				case 2:
					mValidhour = 6;
					break;
				case 3:
					mValidhour = 12;
					break;
				case 4:
					mValidhour = 24;
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMapReady()
	{
		if (!mMap.isNull())
		{
			mMapControlView.setMap(mMap);
			mMap.hideZoomControls();
			// Caps the zoom three levels below the map's maximum; setInitMaker later zooms to two
			// below the original maximum, which lies past this cap.
			float maxLevel = mMap.getMaxZoomLevel()-3;
			mMap.setMaxAndMinZoomLevel(maxLevel, mMap.getMinZoomLevel());
		}
		if (GlobalData.getLatLng() != null)
		{
			mMap.location(GlobalData.getLatLng());
		} else
		{
			// With no stored phone position, one is fetched, stored in GlobalData and then
			// centered on.
			new MyLocation(this , new OnLocationListener() {

				@Override
				public void onLocationResult(MyLatLng myLatLng, String address)
				{
					GlobalData.setLatLng(myLatLng);
					GlobalData.getLatLng().address = address;
					mMap.location(GlobalData.getLatLng());
				}
			}).onLocation();
		}
		mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
		mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_icon);
		mMap.location(GlobalData.getLatLng());
		
		if(!mImei.isEmpty()) {
			refreshPartOfBottom();
		}
	}
	
	private void refreshPartOfBottom() {
		mDeviceNameTV.setText(currentName);
	}

	/**
	 * A non-"0" speedType shows a label for codes "1" to "3" and leaves the text as it was for any
	 * other code. With "0", the numeric speed is shown and negatives are clamped: -2 gives
	 * "0km/h", 35.5 gives "35.5km/h".
	 */
	private void toRefreshViewSpeedAndTime(String speedType, double speed, String time)
	{
		if (!speedType.equals("0"))
		{
			switch (speedType)
			{
			case "1":
				setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_normal"));
				break;
			case "2":
				setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_faster"));
				break;
			case "3":
				setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_no"));
				break;
			}
		} else
		{
			if(speed < 0)
			{
				setTextOrEmpty(mSpeed, "0km/h");
			}else
			{
				setTextOrEmpty(mSpeed, speed+"km/h");
			}
		}
		setTextOrEmpty(mLocateTime, time);
	}

	/**
	 * Fills the panel from a location reply. Unactivated devices show only their activation
	 * status. Otherwise the status maps "0" offline, "1" static, "2" running, and any non-"0"
	 * speedType with a non-"0" status shows online. The idle time is appended except when the
	 * device is unactivated or running.
	 */
	private void refreshView(DeviceLocation deviceDetail)
	{
		if (deviceDetail == null)
		{
			return ;
		}
		if (deviceDetail != null)
		{
			if (mDeviceDetail.accFlag.equals("1"))
			{
				mAcc.setVisibility(View.GONE);
				mAccStatus.setVisibility(View.GONE);
			} else if (mDeviceDetail.accFlag.equals("0"))
			{
				mAcc.setVisibility(View.VISIBLE);
				mAccStatus.setVisibility(View.VISIBLE);
			}
		} else
		{
			mAcc.setVisibility(View.GONE);
			mAccStatus.setVisibility(View.GONE);
		}
		String statusText = "";
		int offlineMins=1;
		if (mActivationFlag.equals("0"))
		{
			offlineMins=0;
			statusText = mLanguageUtil.getString("main_device_status_unactivated");
		} else
		{
			switch (deviceDetail.status)
			{
			case "0":
				statusText = mLanguageUtil.getString("main_device_status_offline");
				break;
			case "1":
				statusText = mLanguageUtil.getString("main_device_status_static");
				break;
			case "2":
				statusText = mLanguageUtil.getString("main_device_status_running");
				offlineMins=0;
				break;
			}
			if(!deviceDetail.speedType.equalsIgnoreCase("0") && !deviceDetail.status.equalsIgnoreCase("0"))
			{
				statusText = mLanguageUtil.getString("common_online");
			}
		}
		setTextOrEmpty(mStatus, statusText);
		if (offlineMins!=0) {
			mStatus.setText(mStatus.getText()+deviceDetail.getIdelTiem());
		} else {
			setTextOrEmpty(mStatus, statusText);
		}
		// Only GPS fixes show the satellite count, with an empty count shown as 0; unknown types
		// change neither the type text nor the count visibility.
		switch (deviceDetail.posType)
		{
		case "GPS":
			setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps"));
			mLocateNo.setVisibility(View.VISIBLE);
			setTextOrEmpty(mLocateNo, (deviceDetail.gpsNum.equals("")?"0":deviceDetail.gpsNum));
			break;
		case "WIFI":
			mLocateNo.setVisibility(View.GONE);
			setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
			break;
		case "BEACON":
			mLocateNo.setVisibility(View.GONE);
			setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
			break;
		case "LBS":
			mLocateNo.setVisibility(View.GONE);
			setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));
			break;
		case "":
			mLocateNo.setVisibility(View.GONE);
			break;
		}
		// ACC is reported as "1" or "ON" when on
		String accText = (deviceDetail.acc.equalsIgnoreCase("1") || deviceDetail.acc.equalsIgnoreCase("ON")) ? mLanguageUtil.getString("main_device_detail_acc_on"):
				mLanguageUtil.getString("main_device_detail_acc_off");
		setTextOrEmpty(mAccStatus, accText);
		setTextOrEmpty(mSpeed, deviceDetail.getSpeed());
		setTextOrEmpty(mLocateTime, deviceDetail.time);
		setTextOrEmpty(mCommunicateTime, deviceDetail.lastTime);
		// Without coordinates a no-address text is shown. With coordinates, a missing description
		// triggers a reverse geocode with a 10 s fallback to the null-address text.
		if (deviceDetail.lat == null || deviceDetail.lat.isEmpty() || deviceDetail.lng.isEmpty())
		{
			mAddr.setText(mLanguageUtil.getString("main_device_no_addr"));
			mAddr.setVisibility(View.VISIBLE);
		} else
		{
			if (TextUtils.isEmpty(deviceDetail.locDesc))
			{
				Map.getAddress(this, deviceDetail.getMyLatLng().gpsConversion(deviceDetail.getMyLatLng()), this);
				mHandler.sendEmptyMessageDelayed(ADDRESS_NO_RESPOND, 10000);
			} else
			{
				mAddr.setText(deviceDetail.locDesc);
			}
			// The change buttons are refreshed and the title shown once on the first reply, and
			// again whenever the title has been hidden; showPanelTitle is posted so it runs after
			// layout.
			if (mIsFirstComming || !mBottomPanel.isPanelTitleShowing())
			{
				controlChangeButton();
				mBottomPanel.post(new Runnable()
				{
					@Override
					public void run()
					{
						mBottomPanel.showPanelTitle();
					}
				});
				mIsFirstComming = false;
			}
		}
	}

	/**
	 * Null values become empty text, so the TextView never gets null.
	 */
	public void setTextOrEmpty(TextView view, String value)
	{
		view.setText(value == null ? "" : value);
	}

	/**
	 * EventBus delivers replies here on the main thread. GetLocation replies are routed by caller,
	 * and each one is checked against mImei so replies for a device the user has left are dropped.
	 * Retry delays: an empty or failed track poll waits 5 s, a batch with no points 10 s, and a
	 * failed location request 5 s.
	 */
	public void onEventMainThread(EventBusModel event)
	{

		if (event.flag.equals(C.message.getSuccessFlag("GetLocation")))
		{
			PackageModel packageModel = event.getData();
			if (event.getCode() == 0)
			{
				if (!packageModel.isNullRecord)
				{
					mMapControlView.getPanoramaControl().setEnabled(true);
					if(!isPanoramaFullScreen) {
						mBottomPanel.setVisibility(View.VISIBLE);
					}
					if (event.caller.equals("DeviceTrackActivity.getLastLocation") && ((DeviceLocation) packageModel.getData()).imei.equals(mImei))
					{
						mDeviceDetail = (DeviceLocation) packageModel.getData();
						MyLatLng lngBefore = new MyLatLng(mDeviceDetail.latitudeAsDouble(), mDeviceDetail.longitudeAsDouble());
						// The marker and locate button use converted map coordinates, while
						// mStartTrack keeps the raw ones because track points are converted later
						// in addPoints.
						MyLatLng mapGeoPoint = lngBefore.gpsConversion(lngBefore);
						mLocatLatlng=mapGeoPoint;
						
						mStartTrack=new Track();
						mStartTrack.lat=mDeviceDetail.latitudeAsDouble();
						mStartTrack.lng=mDeviceDetail.longitudeAsDouble();
						// Empty direction or speed fields parse as 0, so Integer.parseInt and
						// Double.parseDouble do not throw on blanks.
						mStartTrack.direction=Integer.parseInt((mDeviceDetail.direction.equals("")?"0":mDeviceDetail.direction));
						mStartTrack.gpsSpeed=Double.parseDouble((mDeviceDetail.gpsSpeed.equals("")?"0":mDeviceDetail.gpsSpeed));
						mStartTrack.gpsTime=mDeviceDetail.time;
						String status=mDeviceDetail.status;
						initOverlay(mapGeoPoint,mDeviceDetail.direction,status);
						
					} else if (event.caller.equals("DeviceTrackActivity.getTracks") && ((DeviceLocation) packageModel.getData()).imei.equals(mImei))
					{
						refreshView(((DeviceLocation) packageModel.getData()));
						if(((DeviceLocation) packageModel.getData()).gpsPoint!=null && ((DeviceLocation) packageModel.getData()).gpsPoint.size()>0)
						{
							List<Track> list = ((DeviceLocation) packageModel.getData()).gpsPoint;
							if(list.size()>0 && mStartTrack!=null)
							{
								// The start point is prepended only when mStartTrack is still set,
								// so only the first non-empty batch after a location reply gets
								// it.
								list.add(0, mStartTrack);
								mStartTrack=null;
							}
							drawDeviceTrack(list);
						}else
						{
							sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10000);
						}
					}
				} else
				{
					// A location reply with no record hides the panel and cancels any trail; a
					// track poll with no record retries in 5 s.
					if (event.caller.equals("DeviceTrackActivity.getLastLocation"))
					{
						mBottomPanel.setVisibility(View.GONE);
						mBottom.setVisibility(View.GONE);
						mTvDetail.setEnabled(false);
						mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
						cancelTrack();
						showToast(mLanguageUtil.getString("common_not_result"));
					} else
					{
						sendMessageDelayed(mHandler,GET_DEVICE_TRACKS, 5000);
					}
				}

			} else
			{
				if (event.caller.equals("DeviceTrackActivity.getLastLocation"))
				{
					mBottom.setVisibility(View.GONE);
					mBottomPanel.setVisibility(View.GONE);
					mTvDetail.setEnabled(false);
					mTvDetail.setTextColor(Color.parseColor("#000000"));
					cancelTrack();
					showToast(RetCode.getCodeMsg(this, event.getCode()));
				} else
				{
					sendMessageDelayed(mHandler,GET_DEVICE_TRACKS, 5000);
				}
			}

		} else if (event.flag.equals(C.message.getFailureFlag("GetLocation")))
		{
			showToast(getString(R.string.protocol_send_failure_and_error_code));
			if (event.caller.equals("DeviceTrackActivity.getLastLocation"))
			{
				mBottomPanel.setVisibility(View.GONE);
				mBottom.setVisibility(View.GONE);
				mTvDetail.setEnabled(false);
				mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
				cancelTrack();
				sendMessageDelayed(mHandler,GET_DEVICE_LOCATION, 5000);
			} else
			{
				sendMessageDelayed(mHandler,GET_DEVICE_TRACKS, 5000);
			}
		}
		// This reply comes only when a device picked in onActivityResult is missing from the list;
		// it updates the flags and then requests the location.
		if (event.flag.equals(C.message.getSuccessFlag("GetCarDetail")) && event.caller.equals("DeviceTrackActivity.getDeviceDetail"))
		{
			PackageModel packageModel = event.getData();
			if (event.getCode() == 0)
			{
				if (!packageModel.isNullRecord)
				{
					DeviceDetail detail = (DeviceDetail) packageModel.getData();
					mActivationFlag = detail.activationFlag;
					mExpireFlag = detail.expireFlag;
					getLastLocation();
				}
			}

		} else if (event.flag.equals(C.message.getFailureFlag("GetCarDetail")) && event.caller.equals("DeviceTrackActivity.getDeviceDetail"))
		{
			showToast(getString(R.string.protocol_send_failure_and_error_code));
			mBottomPanel.setVisibility(View.GONE);
			mBottom.setVisibility(View.GONE);
			mTvDetail.setEnabled(false);
			mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
		}
		if (event.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes")))
		{
			PackageModel packageModel = event.getData();
			if (event.getCode() == 0)
			{
					des = (String) packageModel.getData();
					// The share link is built only for a non-empty ciphertext; the host/path join
					// adds a slash only when the host lacks a trailing one.
					if(des!=null && !des.isEmpty()){
						shareUrl = Constant.SHARE_API_HOST  + new String(Constant.SHARE_API_HOST.endsWith("/") ? "" : "/")
								+ "track/share?ciphertext="+des;	
						mShareHelper.contorlShareStyle(shareUrl);
					}
			} else {
				showToast(RetCode.getCodeMsg(this, packageModel.code));
			}
		}
		else if (event.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
			showToast(RetCode.getCodeMsg(this, event.getCode()));
		}
	}

	/**
	 * Picks a status image: "2" online, "1" static, and any other status offline; screens wider
	 * than 720 px get the "_3" variant, others "_2". The marker is placed at once with the plain
	 * inflated view, and the loaded image is swapped in later.
	 */
	public void initOverlay(MyLatLng latlng, String drection, String status)
	{
		String url;
		String carType = "_offline";
		
		
		switch (status)
		{
		case "2":
			carType = "_online";
			break;
		case "1":
			carType = "_static";
			break;
		case "0":
			carType = "_offline";
			break;
		}
		StringBuffer sb = new StringBuffer(Constant.ICON_HOST);
		sb.append("new_");
		sb.append("mtc");
		sb.append(carType);
		if (GlobalData.mScreenWidth > 720)
		{
			sb.append("_3.png");
		} else
		{
			sb.append("_2.png");
		}
		url = sb.toString();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View vView = inflater.inflate(R.layout.view_track_marker, null);
		final ImageView vImg = (ImageView) vView.findViewById(R.id.view_track_img);

		setInitMaker(latlng, drection, vView);
		getImageLoaderHelper().loadImage(url, vImg, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
				// The swap is skipped after destroy or once cancelTrack has nulled the car marker,
				// so it cannot write to a cleared map.
				if(!isDestrpy&& loadedImage!=null && mMarkerEnd!=null) {
					vImg.setImageBitmap(loadedImage);
					mCarDescriptor = new MyBitmapDescriptor(vView);
					mMarkerEnd.setIcon(mCarDescriptor);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Reuses existing markers or creates them, centers the camera on the device, fills the panel
	 * and then starts track polling right away. mStart is set in onMapReady, so this needs the map
	 * to be ready.
	 */
	private void setInitMaker(MyLatLng latlng, String drection, View vView)
	{
		mCarDescriptor = new MyBitmapDescriptor(vView);

		if (mMarkerStart != null)
		{
			mMarkerStart.setIcon(mStart);
			mMarkerStart.setPosition(latlng);
		} else
		{
			MyMarkerOptions options = new MyMarkerOptions().position(latlng).icon(mStart);
			mMarkerStart = mMap.addMarker(options);
			Bundle extraInfo = new Bundle();
			extraInfo.putInt("marker", 0);
			mMarkerStart.setExtraInfo(extraInfo);
		}
		if (mMarkerEnd == null)
		{
			MyMarkerOptions options = new MyMarkerOptions().position(latlng).icon(mCarDescriptor);
			mMarkerEnd = mMap.addMarker(options);
			Bundle extraInfo = new Bundle();
			extraInfo.putInt("marker", 2);
			mMarkerEnd.setExtraInfo(extraInfo);
		} else
		{
			mMarkerEnd.setPosition(latlng);
		}
		mMarkerEnd.mMarker.setAnchor(0.5f, 0.5f);
		// An empty direction becomes rotation 0.
		mMarkerEnd.setRotation(drection.equals("") ? 0 : Integer.parseInt(drection));
		MyCameraUpdate cameraUpdate = new MyCameraUpdate().newLatLngZoom(latlng, mMap.getMaxZoomLevel()-2);
		mMap.moveCamera(cameraUpdate);
		refreshView(mDeviceDetail);
		mMapControlView.getPanoramaControl().setEnabled(true);
		mBottom.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(GET_DEVICE_TRACKS);
		mTvDetail.setEnabled(true);
		mTvDetail.setTextColor(Color.parseColor("#000000"));
	}

	/**
	 * Clears the map and every track list, drops pending polls and animation steps, and resets
	 * mStartTime, so the next location reply starts a fresh trail. It also saves the panorama
	 * preference and disables the panorama control.
	 */
	private void cancelTrack()
	{
		if (mMap != null && !mMap.isNull())
		{
			mMap.clear();
		}
		mHandler.removeMessages(GET_DEVICE_TRACKS);
		if (movecarHandler != null)
		{
			movecarHandler.removeMessages(0);
		}
		mMarkerStart = null;
		mMarkerEnd = null;
		mMyPolylineTrack = null;
		mSegmentLineTrack = null;
		mPoints.clear();
		mTempPoints.clear();
		mTracks.clear();
		mStartTime = "";
		
		// After a panorama error the preference is saved as on, whatever the current display
		// state.
		if (isErroPanoramaOpen)
		{
			SharedPre.mSharedPre.setShowpanorama(true);
		} else
		{
			SharedPre.mSharedPre.setShowpanorama(mIsShowPanoramaing);
		}

		mMapControlView.getPanoramaControl().setEnabled(false);
	}

	/**
	 * Takes one poll result. The batch is skipped and re-polled in 10 s when the first stored
	 * point is newer than the newest received one, or when the newest position equals the last
	 * shown one.
	 */
	private void drawDeviceTrack(List<Track> list)
	{
		int trackTime;
		if (list != null && list.size() > 0)
		{
			if (mTracks.size() > 0)
			{
				if (DateToStringUtils.dateStr2Long(mTracks.get(0).gpsTime) > DateToStringUtils.dateStr2Long(list.get(list
						.size() - 1).gpsTime))
				{
					sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10000);
					return;
				}
				if(mTracks.get(mTracks.size()-1).lat==list.get(list.size() - 1).lat && mTracks.get(mTracks.size()-1).lng==list.get(list.size() - 1).lng)
				{
					sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10000);
					return;
				}
				
				
				// Animation length is the real time covered by the new points, in ms. For example,
				// 12:00:00 to 12:00:30 gives 30000, which the cap below reduces to 10000, so a
				// batch never animates longer than one poll interval.
				trackTime = (int) (DateToStringUtils.dateStr2Long(list.get(list.size() - 1).gpsTime) - DateToStringUtils
						.dateStr2Long(mTracks.get(mTracks.size() - 1).gpsTime));
			} else
			{
				// For the first batch the time is measured from mStartTime, one second after the
				// location time.
				trackTime = (int) (DateToStringUtils.dateStr2Long(list.get(list.size() - 1).gpsTime) - DateToStringUtils
						.dateStr2Long(mStartTime));
			}
			if (trackTime > 10000)
			{
				trackTime = 10000;
			}
			// A one-point batch gets the previous last point prepended so there is a segment to
			// animate.
			if(list.size()<2 && mTracks.size()>0) {
				Track first = mTracks.get(mTracks.size()-1);
				mTracks=list;
				mTracks.add(0, first);
			}else {
				mTracks=list;
			}
			for (int i = 0; i < mTracks.size(); i++)
			{
				Track track = list.get(i);
				MyLatLng myLatLng = new MyLatLng(track.lat, track.lng);
				MyLatLng mapGeoPoint = myLatLng.gpsConversion(myLatLng);
				mPoints.add(mapGeoPoint);
			}
			LogUtil.e("lun","=========轨迹跑完所需时间=========: "+trackTime);
			// A copy of the batch is passed in because mTracks is replaced by the next batch while
			// this animation may still refer to it.
			List<MyLatLng> moverCarTracks = addPoints(mTracks);
			List<Track> Showtracks=new ArrayList<>();
			Showtracks.addAll(mTracks);
			moverCar(moverCarTracks,Showtracks, trackTime);
		} else
		{
			sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10000);
		}
	}

	// 移动轨迹
	private void moverCar(final List<MyLatLng> points, final List<Track> vTracks, final int vTime)
	{
		// Animates a batch. Each message draws one interpolated point and queues the next after
		// vTime divided by the point count, so 10000 ms over 200 points gives 50 ms steps. points
		// always has at least one entry because addPoints appends the final point. Pending polls
		// are removed so none runs mid-animation.
		mSegmentLineTrack = null;
		mHandler.removeMessages(GET_DEVICE_TRACKS);

		movecarHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				int index = msg.arg1;
				// Past the last point, the partial line is replaced by the full trail of all
				// batches, and the next poll is queued 10 s later.
				if (index >= points.size())
				{
					if (mSegmentLineTrack != null)
					{
						mSegmentLineTrack.remove();
					}
					mTempPoints.clear();
					if (mPoints.size() > 1)
					{
						if (mMyPolylineTrack == null)
						{
							MyPolylineOptions mTrackOverlayOptions = new MyPolylineOptions().width(8).color(mTrackColor)
									.addAll(mPoints);
							mMyPolylineTrack = mMap.addPolyline(mTrackOverlayOptions);
						} else
						{
							mMyPolylineTrack.setPoints(mPoints);
						}
					}
					DeviceTrackActivity.this.sendMessageDelayed(mHandler,GET_DEVICE_TRACKS,10000);
					return;
				}
				double gpsSpeed = 0;
				// Offline devices show speed 0. If a point's own speed is 0 but the next track
				// point's is not, the next one's value is shown; otherwise the point's own speed
				// is used.
				if("0".equalsIgnoreCase(mDeviceDetail.status)) {
					gpsSpeed = 0;
				} else if (points.get(index).getTrackIndex()<vTracks.size()-1
								&& vTracks.get(points.get(index).getTrackIndex()).gpsSpeed == 0
								&& vTracks.get(points.get(index).getTrackIndex()+1).gpsSpeed != 0) {
					gpsSpeed = vTracks.get(points.get(index).getTrackIndex()+1).gpsSpeed;
				}else {
					gpsSpeed = vTracks.get(points.get(index).getTrackIndex()).gpsSpeed;
				}
				updateTrack(vTracks.get(points.get(index).getTrackIndex()).speedType, points.get(index), vTracks.get(
						points.get(index).getTrackIndex()).direction, vTracks.get(points.get(index).getTrackIndex()).gpsTime,
						gpsSpeed);
				Message message = Message.obtain();
				message.what = 0;
				message.arg1 = index + 1;
				sendMessageDelayed(message, vTime / points.size());
			}
		};

		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = 0;
		movecarHandler.sendMessage(msg);

	}

	/**
	 * Advances the animation by one point: it extends the partial line once two points exist,
	 * updates the speed and time labels, moves and rotates the car marker, and pans when the point
	 * leaves the visible map.
	 */
	public void updateTrack(String speedType, MyLatLng latlng, int drection, String time, double speed)
	{
		if (mMarkerStart == null)
		{
			MyMarkerOptions options = new MyMarkerOptions().position(latlng).icon(mStart);
			mMarkerStart = mMap.addMarker(options);
		}
		mTempPoints.add(latlng);
		if (mTempPoints.size() > 1)
		{
			if (mSegmentLineTrack == null)
			{
				MyPolylineOptions mTrackOverlayOptions = new MyPolylineOptions().width(8).color(mTrackColor).addAll(mTempPoints);
				mSegmentLineTrack = mMap.addPolyline(mTrackOverlayOptions);
			} else
			{
				mSegmentLineTrack.setPoints(mTempPoints);
			}
		}
		toRefreshViewSpeedAndTime(speedType, speed, time);
		if (mMarkerEnd == null)
		{
			MyMarkerOptions options = new MyMarkerOptions().position(latlng).icon(mCarDescriptor);
			mMarkerEnd = mMap.addMarker(options);

			Bundle extraInfo = new Bundle();
			extraInfo.putInt("marker", 2);
			// addMarker can return null here, so the method stops before extra info or rotation is
			// set on it.
			if(mMarkerEnd==null) return;
			mMarkerEnd.setExtraInfo(extraInfo);
		} else
		{
			mMarkerEnd.setPosition(latlng);
		}
		mMarkerEnd.mMarker.setAnchor(0.5f, 0.5f);
		mMarkerEnd.setRotation(drection);
		if (mMap.getProjection().mProjection != null)
		{
			boolean isOutScreen = isOutScreen(mMap.getProjection().toScreenLocation(latlng));
			if (isOutScreen)
			{
				mMap.animateCamera(new MyCameraUpdate().newLatLng(latlng));
			}
		}
	}
	
	/**
	 * Screen points past any edge of the map view count as off-screen; a point exactly on the edge
	 * is inside.
	 */
	private boolean isOutScreen(Point point) {
		View mapView = mMap.mMapView;
		return point.x<0 || point.y<0 || point.x>mapView.getWidth() || point.y>mapView.getHeight();
	}
	/**
	 * Converts consecutive track pairs into interpolated map points, each tagged with the index of
	 * the segment's starting track so moverCar can look up its speed, time and direction. The
	 * final track is appended with its own index. For example, 3 tracks give points tagged 0, then
	 * 1, then a final point tagged 2.
	 */
	private List<MyLatLng> addPoints(List<Track> list)
	{
		List<MyLatLng> tracks = new ArrayList<>();
		for (int i = 0; i < list.size() - 1; i++)
		{
			Track track = list.get(i);
			Track lastTrack = list.get(i + 1);
			MyLatLng startLatlng = new MyLatLng(track.lat, track.lng);
			startLatlng = startLatlng.gpsConversion(startLatlng);
			MyLatLng endLatlng = new MyLatLng(lastTrack.lat, lastTrack.lng);
			endLatlng = endLatlng.gpsConversion(endLatlng);
			tracks.addAll(MoveSpeed.calcContinuityPoint(startLatlng, endLatlng, DISTANCE,i));
		}
		MyLatLng endLatlng = list.get(list.size() - 1).myLatLng();
		endLatlng = endLatlng.gpsConversion(endLatlng);
		tracks.add(endLatlng.setTrackIndex(list.size()-1));
		return tracks;
	}

	/**
	 * INVISIBLE keeps the buttons' space in the row, so the layout does not shift as they appear
	 * and disappear.
	 */
	private void controlChangeButton()
	{
		if (mShowDevice == 0)
		{
			mBeforeDevice.setVisibility(View.INVISIBLE);
		} else
		{
			mBeforeDevice.setVisibility(View.VISIBLE);
		}
		// The previous button hides at the first device and the next button at the last, or when
		// the list is empty.
		if (mShowDevice >= mAllDevices.size() - 1)
		{
			mNextDevice.setVisibility(View.INVISIBLE);
		} else
		{
			mNextDevice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only a non-empty address cancels the 10 s timeout. An empty one shows the null-address text
	 * at once, and the timeout later writes the same text again.
	 */
	@Override
	public void onGetAddress(String address, String drection)
	{
		if (!TextUtils.isEmpty(address))
		{
			mHandler.removeMessages(ADDRESS_NO_RESPOND);
		}
		String msg = address.isEmpty() ? mLanguageUtil.getString("main_device_null_addr") : address;
		setTextOrEmpty(mAddr, msg);
	}

	@Override
	public void onPause()
	{
		// Map lifecycle calls are forwarded here, and isPause gates the panorama error toast.
		isPause = true;
		mMap.onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		isPause = false;
		mMap.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// The flag is set before anything is released so a late image-load callback is ignored.
		isDestrpy=true;
		if (instance == this)
		{
			instance = null;
		}

		// Stops polling and animation messages before the map itself is destroyed.
		cancelTrack();

		mMap.onDestroy();
		mShareHelper.stopSDK();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onLoadPanoramaBegin()
	{
		// These callbacks forward to mPanoramaHandler, so the view work happens on the main
		// thread.
		mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
	}

	@Override
	public void onLoadPanoramaEnd(String json)
	{
		mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
	}

	@Override
	public void onLoadPanoramaError(String error)
	{
		mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
	}
	
	@Override
	public void onCustomMarkerClick(String title) {
		
	}
	
	@Override
	public void onMoveStart() {
	}
	
	@Override
	public void onMoveEnd() {
	}
	
	@Override
	public void onMessage(String msg, int what) {
	}

	@Override
	public void onDescriptionLoadEnd(String description) {
		
	}

	public static final String TAG_EMPT = "EMPT";
	/**
	 * Showing the panel removes the placeholder and enables previous/next only when more than one
	 * device is listed. Hiding it disables both buttons and creates the placeholder on first use.
	 */
	@Override
	public void onSilideBottomPanel(boolean show)
	{
		Object tag = mTitleView.getChildAt(0).getTag();
		if (show)
		{
			if (tag != null && tag.equals(TAG_EMPT))
			{
				mTitleView.removeView(mEmptView);
			}
			if(mAllDevices.size() > 1) {
				mBeforeFl.setEnabled(true);
				mNextFl.setEnabled(true);
				controlChangeButton();
			}else {
				mBeforeDevice.setVisibility(View.INVISIBLE);
				mNextDevice.setVisibility(View.INVISIBLE);
				mBeforeFl.setEnabled(false);
				mNextFl.setEnabled(false);
			}
			mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
			if(mAddr.getText().toString().isEmpty()) {
				mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
			}
		} else
		{
			mBeforeDevice.setVisibility(View.INVISIBLE);
			mNextDevice.setVisibility(View.INVISIBLE);
			mBeforeFl.setEnabled(false);
			mNextFl.setEnabled(false);
			mTvDetail.setTextColor(Color.parseColor("#000000"));
			if (mEmptView == null)
			{
				mEmptView = new View(this);
				mEmptView.setTag(TAG_EMPT);
			}
			if (tag == null || !tag.equals(TAG_EMPT))
			{
				Constant.MAP_TYPE.equalsIgnoreCase("baidu");
			}
		}

	}
	/**
	 * For previous/next, bounds are checked first. cancelTrack runs before mImei changes, and the
	 * location request then uses the new IMEI. The button visibility and panel are reset even when
	 * the move is out of range.
	 */
	@Override
	@OnClick({R.id.device_track_share_foot_before_car, R.id.device_track_share_foot_before_next, R.id.id_turn_panorama,R.id.device_track_share_foot_arrow_down,R.id.device_track_share_layout})
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.device_track_share_layout:
			mValidhour = 1 ;
			mShareHelper.showShareWindow(null,mBottomPanel);
			break;
		case R.id.device_track_share_foot_arrow_down:
			if(mBottomPanel.isPanelShowing()) {
				mBottomPanel.hidePanel();
			}else {
				mBottomPanel.displayPanel();
			}
			break;
		case R.id.id_turn_panorama:
			// Repeated fast taps are ignored before the panorama screen is opened with the device
			// position.
			if(Functions.isFastClick()){
				return;
			}
			if(mDeviceDetail!=null)
			{

				Intent panorama = new Intent(DeviceTrackActivity.this,PanoramaActivity.class);
				panorama.putExtra("DeviceLocation", mDeviceDetail.getMyLatLng());
				startActivity(panorama);
			}else
			{
				showToast(getString(R.string.no_fullview));
				return;
			}
			break;
		case R.id.device_track_share_foot_before_car:
			if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size())
			{
				mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
				mIsChangeCar = true;
				cancelTrack();
				mShowDevice--;
				Device device = mAllDevices.get(mShowDevice);
				mImei = device.imei;
				mDeviceName = device.getVehicleName();
				mActivationFlag = device.activationFlag;
				mExpireFlag = device.expireFlag;
				currentName=device.vehicleName;
				
				refreshPartOfBottom();
				getLastLocation();
			}
			controlChangeButton();
			
			mBottomPanel.hidePanel();
			
			break;

		case R.id.device_track_share_foot_before_next:
			if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size())
			{
				mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
				mIsChangeCar = true;
				cancelTrack();
				mShowDevice++;
				Device info = mAllDevices.get(mShowDevice);
				mImei = info.imei;
				mDeviceName = info.getVehicleName();
				mActivationFlag = info.activationFlag;
				mExpireFlag = info.expireFlag;
				currentName=info.vehicleName;
				
				refreshPartOfBottom();
				getLastLocation();
			}
			controlChangeButton();
			mBottomPanel.hidePanel();
			break;
		default:
			break;
		}
	}
	/**
	 * Share callbacks post codes to handler, which maps them to toasts.
	 */
	@Override
	public void onCancel(Platform platform, int arg1) {
		handler.sendEmptyMessage(5);
	}

	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		if(platform.getName().equals(SinaWeibo.NAME))
			handler.sendEmptyMessage(1);
		else if(platform.getName().equals(Wechat.NAME))
			handler.sendEmptyMessage(2);
		else if(platform.getName().equals(WechatMoments.NAME))
			handler.sendEmptyMessage(3);
		else if(platform.getName().equals(QQ.NAME))
			handler.sendEmptyMessage(4);
	}

	@Override
	public void onError(Platform paramPlatform, int paramInt,
			Throwable paramThrowable) {
		// The error message travels in msg.obj, but the failure toast shows only a fixed text.
		paramThrowable.printStackTrace();
		Message msg = new Message();
		msg.what = 6;
		msg.obj = paramThrowable.getMessage();
		handler.sendMessage(msg);
	}

	@Override
	public void onSlidBottomPanelTitleHide() {
		
	}
	
	/**
	 * Skipped while the panorama view is visible. When the title would cover the controls, the
	 * bottom padding becomes the free space: height 800, controls 600, title 250 gives 800-250 =
	 * 550 < 600, so the padding is 200. Otherwise the padding is the title height plus 10.
	 */
	@Override
	public void onSlidBottomPanelTitleShow(int panelTitaleHeight) {
		if (mPanoramaView.getVisibility() == View.VISIBLE)
		{
			return;
		}
		int childHeight = mMapControlView.getChildViewTotalHeight();
		int height = mMapControlView.getMeasuredHeight();
		int blank = height  - childHeight;
		int panelHeight = panelTitaleHeight;
		if (height - panelHeight < childHeight)
		{
			mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, blank);
		} else
		{
			mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, panelTitaleHeight+10);
		}
	}

	/**
	 * Requests a ciphertext valid for mValidhour hours; the reply in onEventMainThread builds
	 * shareUrl and updates the share window.
	 */
	@Override
	public void onConfirmShare() {
		mSProxy.Method("GetDeviceinfoDes", mImei,""+mValidhour);
	}

	/**
	 * Sends the most recently built shareUrl through the system chooser.
	 */
	@Override
	public void onSystemShare() {
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
		intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position")+shareUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
	}
	
	/**
	 * Back first closes an open share window and consumes the key; otherwise the default handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mShareHelper != null && mShareHelper.isShow()) {
				mShareHelper.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
