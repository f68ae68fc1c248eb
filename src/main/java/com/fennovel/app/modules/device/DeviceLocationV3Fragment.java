/*
 * Shows every device from the user's cached list as a status-colored marker on a map and keeps one
 * of them selected, with its details in a slide-up footer and in a popup opened by tapping a
 * marker. A countdown driven by mHandler regularly asks mSProxy for the device detail list.
 * EventBus delivers the replies to onEventMainThread. There a list reply rewrites the cached
 * "all_device" JSON, rebuilds mAllDevices through switchDevice and redraws each marker with
 * refreshMaker, and on the first load it fits the camera around them. A detail reply fills the
 * footer when its imei matches mCurrentDevice and the popup when it matches mCurImei. The previous
 * and next buttons step mShowDevice through mAllDevices, and the share and panorama callbacks only
 * post codes to their own handlers.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.Functions;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the map, address, panel, retry, location, checkbox, panorama and share callback
 * interfaces itself, so each of those components reports straight back into this one instance and
 * its shared fields.
 */
public class DeviceLocationV3Fragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener, OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner, CompoundButton.OnCheckedChangeListener, OnPanoramaReadyCallback, ShareHelper.ShareConfirmListener, ShareHelper.SharePlatformActionListener {
    /**
     * Makes the handler look up the shown device's index.
     */
    private static final int HAVE_NEXT_OR_LAST_VEHICLE = 3;
    /**
     * Arrow icon inside mFLbefor; controlChangeButton swaps it for the gray drawable while
     * mShowDevice is 0.
     */
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;
    /**
     * Arrow icon inside mFLnext; controlChangeButton grays it while mShowDevice is the last index
     * of mAllDevices.
     */
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;
    /**
     * Shows vehicleName, or the imei when the name is empty, as set by showDeviceInfo.
     */
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    /**
     * Text and color come from refreshDeviceStatus; showDeviceInfo hides it again each time a
     * device is loaded.
     */
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    /**
     * Visible only for the offline and static states in refreshDeviceStatus; the online override
     * hides it again.
     */
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    /**
     * Made INVISIBLE by switchDevice and by the previous and next buttons, so battery data from
     * one device is never left under another.
     */
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;
    @ViewInject(R.id.main_home_foot_power_state1)
    TextView main_home_foot_power_state1;
    @ViewInject(R.id.main_home_foot_power_state2)
    TextView main_home_foot_power_state2;

    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    /**
     * Its checked state mirrors the panel through onSilideBottomPanel, and each change plays the
     * up or down arrow animation in onCheckedChanged.
     */
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    /**
     * Disabled while showDeviceInfo waits for detail; re-enabled only when a GetCarDetail reply
     * carries the imei of mCurrentDevice.
     */
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;
    /**
     * Underlined link styled in initView; tapping it hides the link and shows mAddress instead.
     */
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;

    /**
     * Holds an AnimationDrawable list that is replaced and restarted whenever the panel title
     * shows or the arrow flips.
     */
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;

    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    /**
     * Map view returned by Map.getMap in onActivityCreated.
     */
    public View mMapView;

    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;

    /**
     * Its padding is recomputed when the panel title shows or hides, and it is hidden while the
     * panorama is full screen.
     */
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.panorama_view)
    View mPanoramaView;
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;
    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;
    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;
    private List<View> mPagerList;
    private LayoutInflater inflater;
    private String mImei;
    private boolean isFirstShowPanorama;
    private boolean isPanoramaFullScreen = false;
    private String isRemoteControlflag = "";

    //
    private Device mDevice;
    /**
     * Makes the handler call initView().
     */
    private static final int INIT_BOTTOM_PANEL = 10001;

    /**
     * Payload of the last non-empty GetLocation reply.
     */
    private DeviceLocation mDeviceLocation;
    /**
     * Covers the footer while detail for the current device loads; its retry button calls
     * onNetworkRetryEvent.
     */
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;
    /**
     * Clickable container for the previous button; controlChangeButton sets whether it is enabled.
     */
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    /**
     * Clickable container for the next button, enabled by the same rule at the other end of the
     * list.
     */
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;
    //
    private DeviceDetail mCurDevice;

    /**
     * Preferences used to read the cached "all_device" list in getDevice.
     */
    private SharedPre mSp;
    // Map
    private Map mMap;

    /**
     * The countdown task now scheduled; initTask replaces it each time, and stopTimeTask cancels
     * it.
     */
    private TimerTask mTask;
    /**
     * Created in initView; refreshMaker builds a fresh MarkerView per marker instead of reusing
     * this one.
     */
    private MarkerView mMarkerView;
    private MyCircleOverlay mCircleOverlay;
    /**
     * Set when the countdown reaches zero and a refresh is started.
     */
    private boolean isRefreshing;
    /**
     * Device shown in the footer; getDevice and the previous and next buttons always set it
     * together with mDevice.
     */
    private Device mCurrentDevice;
    /**
     * True between onPause and onResume and after onDestroy; while set, onEventMainThread ignores
     * everything after the list section.
     */
    private boolean isPause = false;
    /**
     * Set when the user closes the panel title; after that showDeviceInfo no longer reopens it.
     */
    private boolean isHidden = false;
    /**
     * Enlarged marker of the tapped device; it is removed and replaced by a normal one when
     * another device is tapped or the popup closes.
     */
    private Marker lastMarker;
    /**
     * When true, the next showDeviceInfo call skips the loading overlay once and clears the flag.
     */
    private boolean isMarkerClick = false;
    /**
     * Index in mAllDevices of the footer device; it decides which of the previous and next buttons
     * are enabled.
     */
    private int mShowDevice = 0;

    /**
     * Ticks left before the next list refresh, counted once per second by initTask's task;
     * stopTimeTask sets it to 15 instead.
     */
    private int mInterval = 20;

    @ViewInject(R.id.ll_top)
    LinearLayout llTop;
    @ViewInject(R.id.id_turn_track)
    ImageView ivTurnTrack;
    @ViewInject(R.id.id_turn_panorama)
    ImageView ivTurnPanorama;

    /**
     * Set in onCreateView; showCenter fits the camera only while it is true and clears it once a
     * load has produced devices.
     */
    private boolean isFirsTimeRefresh = false;


    /**
     * Runs the refresh steps: 0 fetches the list when a user id is known, 1 fetches and starts a
     * new countdown, 2 shows the no-address text, and the two named codes do what their constants
     * describe.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0:
                    // With no logged-in user id no request is sent, so no list event arrives and
                    // the markers stay as they are.
                    if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                        getDeviceListInfo();
                    }
                    break;
                case 1:
                    // Fetch first, then start the next countdown; when this comes from the
                    // countdown, the expired task has already cancelled itself.
                    mHandler.sendEmptyMessage(0);
                    initTask();
                    break;
                case 2:
                    // Posted 10 s after an address lookup starts; onGetAddress removes it when a
                    // non-empty address arrives, so this text appears only when the lookup is slow
                    // or empty.
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case INIT_BOTTOM_PANEL:
                    initView();
                    break;
                case HAVE_NEXT_OR_LAST_VEHICLE:
                    // Keeps the last index whose imei matches mDevice, ignoring case; when nothing
                    // matches, mShowDevice keeps its old value.
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        if (mDevice.imei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                            mShowDevice = i;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a one-second tick whose body runs on the UI thread through runOnUiThread, so
     * mInterval, mTask and mHandler are only changed there.
     */
    private void initTask() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reset to 20 is followed by the decrement below in the same tick, so
                        // the next task's first tick already sees 19.
                        if (mInterval <= 0) {
                            mTask.cancel();
                            mInterval = 20;
                            mHandler.sendEmptyMessage(1);
                            isRefreshing = true;
                        }
                        mInterval--;
                    }
                });
            }
        };
        // The countdown starts at once and ticks every 1000 ms on the UI thread. When mInterval
        // reaches 0 the task cancels itself, resets the count and sends message 1, which fetches
        // the list and schedules a fresh task. So from a start value of 20 a refresh happens after
        // about 20 ticks. Only the task is cancelled here, so mTimer stays usable for the next
        // schedule; onDestroy cancels mTimer itself.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Cancels only the current task and leaves mTimer alive for the next initTask. Setting 15
     * makes the countdown started by the next onResume fire on the tick that sees 0, about 15 s
     * after the immediate fetch instead of 20.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 15;
            mTask.cancel();
        }
    }

    @Override
    public void initNavigationBar() {

    }

    /**
     * White status bar with automatic dark icons; fitsSystemWindows keeps content below it, and
     * navigation bar styling is off.
     */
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

    /**
     * Pushes llTop down by the status bar height and puts mMapControlView a third of llTop's
     * height below that; measure(0, 0) uses UNSPECIFIED specs, so llTop's natural height is known
     * before layout. E.g. a 60 px status bar and a 150 px bar give a control-view top margin of
     * 110.
     */
    private void initStatus() {
        int getstatusBarHeight = Functions.getstatusBarHeight(getContext());
        ((RelativeLayout.LayoutParams) llTop.getLayoutParams()).setMargins(0, getstatusBarHeight, 0, 0);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapControlView.getLayoutParams();
        //先测量下父布局的高度
        llTop.measure(0, 0);
        //设置布局参数值
        layoutParams.setMargins(0, getstatusBarHeight + llTop.getMeasuredHeight() / 3, 0, 0);
    }


    /**
     * Registers for EventBus here, paired with the unregister in onDestroy, and arms
     * isFirsTimeRefresh so the first list result fits the camera around all devices.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_location_v3, null);
        EventBus.getDefault().register(this);
        isFirsTimeRefresh = true;
        return view;
    }

    /**
     * Creates the map wrapper inside R.id.map and registers this as its ready callback; marker and
     * location setup wait for onMapReady. The panel listeners are wired 200 ms later through
     * INIT_BOTTOM_PANEL.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSp = SharedPre.getInstance(getContext());
        mMap = new Map();
        mMapView = mMap.getMap(getActivity(), findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mMap.showScaleControl(false);
        mHandler.sendEmptyMessageDelayed(INIT_BOTTOM_PANEL, 200);
        ivTurnTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(com.fennovel.app.common.Functions.isFastClick()) return;

                // mCurDevice is only set once a GetCarDetail reply has filled the popup, so this
                // button does nothing before a marker has been tapped and loaded.
                if (mCurDevice != null) {
                    Segment segement = new Segment();
                    Date date = new Date();
                    // The segment runs from the first to the last second of the current local day,
                    // both built from the same formatted date string.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String format = sdf.format(date);
                    segement.startTime = format + " 00:00:00";
                    segement.endTime = format + " 23:59:59";

                    Bundle bundle = new Bundle();
                    bundle.putString("devicename", mCurDevice.vehicleName);
                    bundle.putString("imei", mCurDevice.imei);
                    bundle.putSerializable("segment", segement);
                    bundle.putBoolean("show_track_time", true);
                    startActivity(DeviceTrackReplayActivity.class, bundle);
                }
            }
        });
        ivTurnPanorama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(com.fennovel.app.common.Functions.isFastClick()) return;

                // Sends the selected device's position to the panorama screen; with no selection a
                // toast is shown instead.
                if (mCurDevice != null) {
                    Intent panoramaActivity = new Intent(getActivity(), PanoramaActivity.class);
                    panoramaActivity.putExtra("DeviceLocation", mCurDevice.getMyLatLng());
                    startActivity(panoramaActivity);
                } else {
                    showToast(getString(R.string.no_fullview));
                }
            }
        });


    }


    /**
     * Rebuilds mAllDevices from the cached "all_device" JSON, leaving out devices with status
     * "-1". The previously shown device, or else the first remaining one, becomes both mDevice
     * and mCurrentDevice.
     */
    private void getDevice() {
        // Cleared first, so an empty or unreadable cache leaves an empty list and not stale
        // devices.
        mAllDevices.clear();

        String all_deviceString = mSp.getString("all_device", "");
        Type listType = new TypeToken<List<Device>>() {
        }.getType();
        Gson gson = new Gson();
        // Gson returns null for the empty default string, which the null check below handles.
        List<Device> localToDevices = gson.fromJson(all_deviceString, listType);
        if (localToDevices != null && localToDevices.size() > 0) {
            for (Device device : localToDevices) {
                if (!device.status.equals("-1")) {
                    mAllDevices.add(device);
                }
            }
        }//将需要显示的设备添加到显示列表中

//        第一次登录进来显示第一个设备的信息
        if (mAllDevices.size() > 0) {
            int index = 0;
            // Matches by imei ignoring case; with no previous device or no match the index stays
            // 0. E.g. if the shown device now sits at position 2 because one above it was removed,
            // mShowDevice becomes 2.
            for (int k = 0; k < mAllDevices.size(); k++) {
                if (mDevice != null && mDevice.imei.equalsIgnoreCase(mAllDevices.get(k).imei)) {
                    index = k;
                }
            }
            mShowDevice = index;
            mDevice = mAllDevices.get(index);
            mCurrentDevice = mDevice;
        }
    }

    /**
     * Runs 200 ms after onActivityCreated through the handler; wires the arrow checkbox, panel and
     * loading view back to this instance and styles the address link.
     */
    private void initView() {
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSearchAddr.getPaint().setAntiAlias(true);
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(getString(R.string.main_device_detail_search_addr));
        mMarkerView = new MarkerView(getActivity());
        tvTrace.setText(getString(R.string.common_trace));
        tvTrack.setText(getString(R.string.common_track));
        // The locate button recenters on the phone's position stored in GlobalData by
        // onLocationResult, not on a device.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {

            @Override
            public void location() {
                mMap.location(GlobalData.getLatLng());
            }
        });
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
    }

    /**
     * When the map exists, hands it to the control view and centers on the current device if it
     * has a position, else on the phone's stored one. Then starts the phone's own location and
     * installs the marker tap handler.
     */
    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }

        mMap.setOnLocationListener(this);
        if (mCurrentDevice != null && mCurrentDevice.getMyLatLng() != null) {
            mMap.location(mCurrentDevice.getMyLatLng());
        } else {
            mMap.location(GlobalData.getLatLng());
        }

        mMap.setIsShowPhone(false);
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        mMap.myLocation();
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(MyMarker marker) {
                // Device markers carry their imei under the "marker" extra set in refreshMaker; a
                // null or "1" value is not treated as a device and the tap is ignored.
                String markerType = marker.getExtraInfo().getString("marker");
                if (null == markerType || markerType.equals("1")) {
                } else {
                    if (mCurrentDevice == null) return false;
                    if (markerType != null) {
                        // Compares imei exactly, case-sensitive unlike getDevice, and handles each
                        // device in the list with that imei.
                        for (int i = 0; i < mAllDevices.size(); i++) {
                            Device aDevice = mAllDevices.get(i);
                            if (markerType != null && aDevice.imei.equals(markerType)) {
                                MyLatLng latLng = aDevice.getMyLatLng();
                                if (latLng != null) {
                                    // 居中处理
                                    latLng = latLng.gpsConversion(latLng);
                                    setMarkerCenter(latLng);
                                }
                                // Must be set before showInBtmDeviceInfo: the GetCarDetail reply
                                // fills the popup only when its imei equals mCurImei, and
                                // refreshMaker uses it to keep this device enlarged.
                                mCurImei = markerType;
                                showInBtmDeviceInfo(markerType);
                                Marker bMarker = marker.mMarker;
                                //有不同的点击,就把原来的marker恢复
                                if (mLastClickDevice != aDevice) {
                                    if (lastMarker != null) {
                                        lastMarker.remove();
                                    }
                                    if (mLastClickDevice != null) {
                                        refreshMaker(mLastClickDevice, false);
                                    }
                                }
                                // Draws a new enlarged marker and records it as the selection,
                                // then removes the tapped normal marker, so the enlarged one takes
                                // its place.
                                Marker newMarker = refreshMaker(aDevice, true);
                                mLastClickDevice = aDevice;
                                lastMarker = newMarker;
                                bMarker.remove();
                            }
                        }
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Replaces the icon with a copy scaled by 1.3 on both axes, e.g. a 40x50 bitmap becomes 52x65;
     * the filter flag smooths the scaled copy.
     */
    private void setLastMarkerEnlarge(Marker lastMarker) {
        Bitmap bit = lastMarker.getIcon().getBitmap();
        Matrix matrix = new Matrix(); //建立矩阵对象
        matrix.postScale(1.3f, 1.3f); //等比例放大1.3倍
        Bitmap newbm = Bitmap.createBitmap(bit, 0, 0,
                bit.getWidth(), bit.getHeight(), matrix, true);
        lastMarker.setIcon(BitmapDescriptorFactory.fromBitmap(newbm));
    }

    /**
     * Scales by 1/1.3, the inverse of setLastMarkerEnlarge, so a 52x65 icon goes back to 40x50.
     */
    private void setLastMarkerNormal(Marker lastMarker) {
        Bitmap bit = lastMarker.getIcon().getBitmap();
        Matrix matrix = new Matrix(); //建立矩阵对象
        matrix.postScale(1 / 1.3f, 1 / 1.3f); //等比例缩小1.3倍
        Bitmap newbm = Bitmap.createBitmap(bit, 0, 0,
                bit.getWidth(), bit.getHeight(), matrix, true);
        lastMarker.setIcon(BitmapDescriptorFactory.fromBitmap(newbm));
    }


    /**
     * Its showing state tells refreshMaker whether the device with mCurImei is drawn enlarged;
     * showInBtmDeviceInfo builds a new one whenever it is not showing.
     */
    PopupWindow mPopWindow;

    /**
     * A showing popup is dismissed and shown again for the new device; otherwise a new popup is
     * inflated and its views bound. Either way the loader shows, the track and panorama shortcuts
     * appear and GetCarDetail is requested; the reply fills the popup via setBottomInfoText.
     */
    private void showInBtmDeviceInfo(String mImei) {
        if (null != mPopWindow && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            // The layout is kept in the field view, which showAtLocation below also uses as its
            // anchor.
            view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_dlg_bottom_info, null);
            mPopWindow = new PopupWindow(getActivity());
            mPopWindow.setContentView(view);
            mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopWindow.setBackgroundDrawable(null);
            ImageView closeImg = (ImageView) view.findViewById(R.id.iv_close_bottom_info);
            mBtmLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);
            mBtmTvVehName = (TextView) view.findViewById(R.id.tv_veh_name);
            mBtmTvVehStatus = (TextView) view.findViewById(R.id.tv_veh_status);
            mBtmTvGpsTime = (TextView) view.findViewById(R.id.tv_gps_time);
            mBtmTvAddr = (TextView) view.findViewById(R.id.tv_veh_addr);
            mBtmTvVehDetail = (TextView) view.findViewById(R.id.tv_veh_detail);
            mBtmTvTrackCar = (TextView) view.findViewById(R.id.tv_track_car);
            mBtmTvNavgation = (TextView) view.findViewById(R.id.tv_navgation);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBtmPopInfo();
                }
            });
            // Retry reads mCurImei when clicked, so it reloads whichever device was tapped last.
            mBtmLoadingView.setNetworkRetryListener(new LoadingView.onNetworkRetryListener() {
                @Override
                public void onNetworkRetryEvent() {
                    getVehDetails(mCurImei);
                }
            });
        }
        // Shown before each request, so earlier content stays covered until the reply arrives.
        mBtmLoadingView.setVisibility(View.VISIBLE);
        mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0,
                0);
        showTrackAndPanView(true);
        getVehDetails(mImei);
    }

    /**
     * Shows or hides the control view's track and panorama shortcuts together: shown with the
     * popup and hidden when it is dismissed.
     */
    private void showTrackAndPanView(boolean b) {
        mMapControlView.setTurnTrackVisiable(b);
        mMapControlView.setTurnPanoramaVisiable(b);
    }

    /**
     * The matching GetCarDetail success or failure event is handled in onEventMainThread.
     */
    private void getVehDetails(String mImei) {
        mSProxy.Method("GetCarDetail", mImei);
    }

    /**
     * 将PopupWindow隐藏
     */
    private boolean dismissBtmPopInfo() {
        // Hides the shortcuts even when no popup was showing. Returns true only when a showing
        // popup was dismissed, and in that case also swaps the enlarged marker back to normal
        // size.
        showTrackAndPanView(false);
        if (null != mPopWindow && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            if (lastMarker != null) {
                lastMarker.remove();
            }
            if (mLastClickDevice != null) {
                refreshMaker(mLastClickDevice, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Previous is enabled unless at index 0 and next unless at the last index; with one device
     * both are off. E.g. with three devices and mShowDevice 2, previous is enabled and next is
     * disabled.
     */
    private void controlChangeButton() {
        if (mShowDevice == 0) {
            mFLbefor.setEnabled(false);
            mBeforeDevice.setImageResource(R.drawable.common_last_gray);
        } else {
            mFLbefor.setEnabled(true);
            mBeforeDevice.setImageResource(R.drawable.common_last);
        }
        if (mShowDevice == mAllDevices.size() - 1) {
            mFLnext.setEnabled(false);
            mNextDevice.setImageResource(R.drawable.common_next_gray);
        } else {
            mFLnext.setEnabled(true);
            mNextDevice.setImageResource(R.drawable.common_next);
        }
    }

    /**
     * Resets the footer for aDevice and requests its detail; the GetCarDetail reply removes the
     * loader once its imei equals that of mCurrentDevice.
     */
    private void showDeviceInfo(final Device aDevice) {
        if (isMarkerClick) {
            isMarkerClick = false;
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mFunctions.setEnabled(false);
        }
        controlChangeButton();
        if (mBottomPanel.isPanelShowing()) {
            mBottomPanel.hidePanel();
        }
        // aDevice.latLng is filled only by refreshMaker, so a device not yet drawn is not
        // recentred, because setMarkerCenter returns on null.
        setMarkerCenter(aDevice.latLng);
        mDeviceNameTV.setText("" + (TextUtils.isEmpty(aDevice.vehicleName) ? aDevice.imei : aDevice.vehicleName));
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);
        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);
        //用户未主动关闭底栏且设备有坐标时，显示底栏信息
        if (isHidden == false && !(aDevice.lng == null || aDevice.lat == null || aDevice.lat.length() == 0 || aDevice.lng.length() == 0)) {
            mBottomPanel.showPanelTitle();
        }

        if (!mCurrentDevice.imei.equalsIgnoreCase(mDevice.imei)) {
            mStaticTime.setText("");
            mAccstatus.setText("");
            mDeviceSpeed.setText("");
            mStaticTime.setText("");
            mGPSNumber.setText("");
            mLocateTime.setText("");
            mCommunicateTime.setText("");
            curIndex = 0;
            pageCount = 0;
        }
        // When getNetworkState returns 0, the loader shows its network error, whose retry calls
        // onNetworkRetryEvent, instead of sending the request.
        if (com.fennovel.app.common.Functions.getNetworkState(getActivity()) == 0) {
            mLoadingView.showNetworkError();
        } else {
            mSProxy.Method("GetCarDetail", aDevice.imei);
        }
    }

    /**
     * Maps the four flags to footer text and color. Not activated takes priority over everything;
     * an expiry flag of "0" hides the panel title and leaves the text empty; otherwise status 0, 1
     * and 2 give offline, static and running. Any non-zero speedType with a non-zero status then
     * overrides the text. E.g. flags "1","1", status "1", speedType "1" show the online label with
     * mStaticTime hidden but keep the red color.
     */
    private void refreshDeviceStatus(String activeStatus, String expireStatus, String status, String speedType) {
        String runState = "";
        if (activeStatus.equals("0")) {
            runState = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else if (expireStatus.equals("0")) {
            mBottomPanel.hidePanelTitle();
        } else {
            mStaticTime.setVisibility(View.VISIBLE);
            switch (status) {
                case "0":
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                    mStaticTime.setVisibility(View.VISIBLE);
                    mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                    runState = mLanguageUtil.getString("main_device_status_offline");
                    break;
                case "1":
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                    mStaticTime.setVisibility(View.VISIBLE);
                    mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                    runState = mLanguageUtil.getString("main_device_status_static");
                    break;
                case "2":
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                    mStaticTime.setVisibility(View.GONE);
                    runState = mLanguageUtil.getString("main_device_status_running");
                    break;
            }
            if (!speedType.equalsIgnoreCase("0") && !status.equalsIgnoreCase("0")) {
                runState = mLanguageUtil.getString("common_online");
                mStaticTime.setVisibility(View.GONE);
            }

        }
        setTextOrEmpty(mDviceStatus, runState);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the camera so latLng sits half the panel content's height above screen center. E.g. a
     * marker at y 800 with 400 px of panel content moves the center to y 1000, leaving the marker
     * 200 px higher.
     */
    private void setMarkerCenter(MyLatLng latLng) {
        //居中处理，判断是否有弹底
        MyProjection mProjection = mMap.getProjection();
        // Nothing moves until the map projection is available or when there is no position.
        if (mProjection.mProjection == null || latLng == null) return;
        Point point = mProjection.toScreenLocation(latLng);
        View slideView = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
        int slideHeight = slideView.getHeight();
        // A panel not yet laid out reports 0 height, so it is measured with UNSPECIFIED specs to
        // get its natural height.
        if (slideHeight == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            slideView.measure(w, h);
            slideHeight = slideView.getMeasuredHeight();
        }
        point.y += slideHeight / 2;
        MyLatLng centerLatLng = mProjection.fromScreenLocation(point);
        //点中了的marker居中
        mMap.animateCamera(new MyCameraUpdate().newLatLng(centerLatLng));
        mMap.location(latLng);
    }

    /**
     * Bound when the popup is inflated and null before the first marker tap, which is why the
     * event handler null-checks mBtmLoadingView.
     */
    private LoadingView mBtmLoadingView;
    private TextView mBtmTvVehName, mBtmTvVehStatus, mBtmTvGpsTime, mBtmTvAddr, mBtmTvVehDetail, mBtmTvTrackCar, mBtmTvNavgation;
    /**
     * Localized labels indexed in step with C.MenuIcon by initDatas; evaluated when the instance
     * is created, so they use mLanguageUtil's language at that moment.
     */
    private final String[] mMenuName = {
            mLanguageUtil.getString("common_commond"), mLanguageUtil.getString("common_navagation"),
            mLanguageUtil.getString("common_fence"), mLanguageUtil.getString("common_alarm"),
            mLanguageUtil.getString("common_info"), mLanguageUtil.getString("common_redio"),
            mLanguageUtil.getString("common_controller"), mLanguageUtil.getString("common_share"), mLanguageUtil.getString("common_vehicle_condition")
            , mLanguageUtil.getString("home_menu_remote_control")};
    private List<HashMap<String, Object>> mDatas;
    /**
     * Root of the popup layout, kept across calls and used as the showAtLocation anchor.
     */
    View view;
    private DeviceDetail mDeviceDetail = new DeviceDetail();

    /**
     * Builds menu entries from C.MenuIcon, skipping each of the six index arguments and always
     * indices 0 and 7; mMenuName must be at least as long as C.MenuIcon. E.g. with ten icons and
     * arguments 2, 3, 4, 5, 6, 8, only indices 1 and 9 remain.
     */
    private List<HashMap<String, Object>> initDatas(int item, int itemCommond, int itemFence, int itemAlarm, int itemInfo, int itemGprs) {
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < C.MenuIcon.length; i++) {
            if (i == item || i == itemCommond || i == itemFence || i == itemAlarm || i == itemInfo || i == itemGprs
                    || i == 0 || i == 7) continue;
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("icon", C.MenuIcon[i]);
            hashMap.put("text", mMenuName[i]);
            mDatas.add(hashMap);
        }
        return mDatas;
    }

    /**
     * Stores the detail as mCurDevice, which the track, navigation and replay buttons read when
     * clicked, then hides the popup loader and fills name, time, address and status.
     */
    private void setBottomInfoText(final DeviceDetail aDevice) {
        mCurDevice = aDevice;
        mBtmLoadingView.setVisibility(View.GONE);
        String vehicleName = aDevice.vehicleName;
        String status = aDevice.status;
        String gpsTime = aDevice.gpsTime;
        String activationFlag = aDevice.activationFlag;
        String expireFlag = aDevice.expireFlag;
        String speedType = aDevice.speedType;

        // The position is converted and reverse-geocoded; the callback sets the address later,
        // after the other fields are already filled.
        MyLatLng latLng = aDevice.getMyLatLng();
        latLng = latLng.gpsConversion(latLng);
        setTextOrEmpty(mBtmTvVehName, vehicleName);
        setTextOrEmpty(mBtmTvGpsTime, gpsTime);
        Map.getAddress(getContext(), latLng, new OnGetAddressCallback() {
            @Override
            public void onGetAddress(String address, String poi) {
                setTextOrEmpty(mBtmTvAddr, address);
            }
        });
        setDeviceStatus(activationFlag, expireFlag, status, speedType);
        // Listeners are reattached on each reply; navigation and track read mCurDevice when
        // clicked, while the detail button keeps this aDevice.
        mBtmTvNavgation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("imei", mCurDevice.imei);
                startActivity(NavigationActivity.class, b);
            }
        });
        mBtmTvTrackCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("imei", mCurDevice.imei);
                b.putString("devicename", mCurDevice.vehicleName);
                b.putString("speedType", mCurDevice.speedType);
                b.putString("ActivationFlag", mCurDevice.activationFlag);
                b.putString("ExpireFlag", mCurDevice.expireFlag);
                // userid is added only when a logged-in user id exists.
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    b.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, b);
            }
        });
        mBtmTvVehDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleInfo = new Bundle();
                bundleInfo.putString("imei", aDevice.imei);
                startActivity(VehicleDetailActivity.class, bundleInfo);
            }
        });
    }

    /**
     * Popup version of the status display: sets the chip background and a fixed label. An expired
     * device gets the gray background with an empty label; an unknown status leaves the background
     * unchanged and the text empty.
     */
    private void setDeviceStatus(String activeStatus, String expireStatus, String status, String speedType) {
        String runState = "";
        if (activeStatus.equals("0")) {
            runState = mLanguageUtil.getString("main_device_status_unactivated");
            mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_919191));
        } else if (expireStatus.equals("0")) {
            mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_919191));
        } else {
            switch (status) {
                case "0":
                    mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_919191));
                    runState = "已离线";
                    break;
                case "1":
                    mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_ff4151));
                    runState = "静止中";
                    break;
                case "2":
                    mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_item_state_going));
                    runState = "行驶中";
                    break;
            }
        }
        setTextOrEmpty(mBtmTvVehStatus, runState);
        mBtmTvVehStatus.setVisibility(View.VISIBLE);
    }

    /**
     * The success event rewrites the cached list and redraws all markers in onEventMainThread.
     */
    private void getCarDetailList() {
        mSProxy.Method("GetCarDetailList");
    }

    /**
     * Lets callers pass detail fields that may be null; null becomes an empty string.
     */
    public void setTextOrEmpty(TextView textView, String text) {
        if (text == null) {
            text = "";
        }
        textView.setText(text);
    }


    /**
     * Message 1 fetches the list at once and starts a new countdown, so returning to the screen
     * refreshes right away; clearing isPause lets location and detail events through again.
     */
    @Override
    public void onResume() {
        mMap.onResume();
        mHandler.sendEmptyMessage(1);
        isPause = false;
        super.onResume();
    }

    /**
     * Stops the countdown so no list request is sent while paused, and sets isPause so
     * onEventMainThread skips the events after the list section.
     */
    @Override
    public void onPause() {
        mMap.onPause();
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * One timer shared by every countdown task; only onDestroy cancels it.
     */
    private Timer mTimer = new Timer();

    /**
     * EventBus 回调
     *
     * @param event
     */
    public void onEventMainThread(EventBusModel event) {
        // Device switch, rename, add and remove events all lead to a fresh list request;
        // "add_device_success" counts only when caller has the same value.
        if (event.flag.equals("chanage_device")) {
            LogUtil.e("DeviceLocationFragment--switchDevice()");
            getCarDetailList();
        }
        if (event.flag.equals("modify_vehicle_name") ||
                (event.flag.equals("add_device_success") && event.caller.equals("add_device_success")) ||
                event.flag.equals("remove_vehicle_success")
                ) {
            getCarDetailList();
        }

        // Handled even while paused because it comes before the isPause return; a reply whose
        // caller is "MyVehicleActivity.refreshHomeFrgData" is ignored.
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            if (event.caller.equals("MyVehicleActivity.refreshHomeFrgData")) {

            } else {
                // Only a code-0 reply updates the cache; on any other code the markers are still
                // cleared and redrawn from the cached list already stored.
                if (event.getCode() == 0) {
                    List<Device> devices = (List<Device>) event.getData().getData();
                    // 获取所有设备
                    SharedPre.getInstance(getActivity()).putString("all_device", GsonUtil.GsonString(devices));

                    // The device with usageState 1 is saved as "cur_device"; if several have it
                    // the last one wins, and if none has it the old value stays.
                    for (int i = 0; i < devices.size(); i++) {
                        if (1 == devices.get(i).usageState) {
                            Device curDevice = devices.get(i);
                            SharedPre.getInstance(getActivity()).putString("cur_device", GsonUtil.GsonString(curDevice));
                        }
                    }
                }
                // Selection state is reset before mMap.clear removes every marker, so removal code
                // never acts on a marker that is already gone; refreshMaker refills mPoints.
                mLastClickDevice = null;
                lastMarker = null;
                mMap.clear();
                mPoints.clear();
                // switchDevice reloads mAllDevices from the cache just written, each device is
                // redrawn, and showCenter fits the camera on the first load only.
                switchDevice();
                for (Device aDevice : mAllDevices) {
                    refreshMaker(aDevice, false);
                }
                showCenter();
            }
        }

        // Everything below is skipped while paused.
        if (isPause) {
            return;
        }
        // A GetLocation reply with records redraws the markers and reloads the footer for
        // mCurrentDevice; an empty or failed reply clears the map and hides the panel title.
        if (event.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            if (event.getCode() == 0) {
                PackageModel packageDeviceLocationList = event.getData();
                if (packageDeviceLocationList.isNullRecord) {
                    showToast(mLanguageUtil.getString("common_not_result"));
                    mMap.clear();
                    mBottomPanel.hidePanelTitle();
                } else {
                    mDeviceLocation = (DeviceLocation) packageDeviceLocationList.getData();
                    if (mMapControlView.getPanoramaControl().getVisibility() != View.VISIBLE) {
                        mMapControlView.getPanoramaControl().setEnabled(true);
                    }
                    for (Device aDevice : mAllDevices) {
                        refreshMaker(aDevice, false);
                    }
                    showDeviceInfo(mCurrentDevice);
                    // A second detail request is sent only while the panel title is visible.
                    if (mBottomPanel.isPanelTitleShowing()) {
                        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                    }
                }
            } else {
                showToast(RetCode.getCodeMsg(getContext(), event.getCode()));
                mMap.clear();
                mBottomPanel.hidePanelTitle();
            }

        } else if (event.flag.equals(C.message.getFailureFlag("GetCarList"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
        // One detail reply can feed both the footer (imei of mCurrentDevice) and the popup (imei
        // equal to mCurImei); the two checks run independently.
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {//可以集合车辆信息和设备跟踪详情
            PackageModel packageModelDeviceDetail = event.getData();
            if (event.getCode() == 0) {
                if (!packageModelDeviceDetail.isNullRecord) {
                    DeviceDetail deviceDetail = (DeviceDetail) packageModelDeviceDetail.getData();
                    if (deviceDetail.imei.equals(mCurrentDevice.imei)) {
                        mLoadingView.setVisibility(View.GONE);
                        mFunctions.setEnabled(true);
                    }
                    if (deviceDetail.imei.equals(mCurImei)) {
                        setBottomInfoText(deviceDetail);
                    }
                } else if (mBtmLoadingView != null) {
                    mBtmLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else if (mBtmLoadingView != null) {
                mBtmLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }

        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));

            if (mBtmLoadingView != null) {
                mBtmLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
            }
        }
    }

    /**
     * Fits the camera around every device that has a position and a status other than "-1", using
     * converted points. It runs until a load has produced at least one device; with an empty list
     * the flag stays set and the next load tries again.
     */
    private void showCenter() {
        if (isFirsTimeRefresh) {
            List<MyLatLng> mPoints = new ArrayList<>();
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (Device aDevice : mAllDevices) {
                MyLatLng latlng = aDevice.getMyLatLng();
                if (latlng != null && !aDevice.status.equals("-1")) {
                    LogUtil.e("设备状态：" + aDevice.status);
                    mPoints.add(latlng);
                    b.include(latlng.gpsConversion(latlng).mLatLng);
                }
            }
            LatLngBounds bounds = b.build();
//        用坐标集合获得的Bounds，展示地图中，展示所有Marker
            MapStatusUpdate u =
                    MapStatusUpdateFactory.newLatLngBounds(bounds);
            mMap.moveCamera(u);

            if (mAllDevices.size() > 0) {
                isFirsTimeRefresh = false;
            }
        }
    }

    /**
     * Reloads the device list from cache, hides the battery row and updates the previous and next
     * buttons for the new mShowDevice.
     */
    private void switchDevice() {
        getDevice();

        if (mBatteryLayout.getVisibility() == View.VISIBLE) {
            mBatteryLayout.setVisibility(View.INVISIBLE);
        }
        controlChangeButton();
    }

    @Override
    public void onDestroy() {
        // isPause is set first so events arriving during teardown skip the location and detail
        // handling; then pending handler messages, such as a delayed INIT_BOTTOM_PANEL or address
        // timeout, the countdown and finally the shared timer are dropped.
        isPause = true;
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacksAndMessages(null);
        mPanoramaHandler.removeCallbacksAndMessages(null);
        stopTimeTask();
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Sends nothing when getNetworkState returns 0; the next countdown expiry tries again.
     */
    public void getDeviceListInfo() {
        if (com.fennovel.app.common.Functions.getNetworkState(getActivity()) == 0) {
            return;
        }
        getCarDetailList();
    }


    /**
     * Devices from the cache in cache order, without status "-1"; mShowDevice indexes into it.
     */
    private List<Device> mAllDevices = new ArrayList<>();
    /**
     * Converted positions of drawn markers, appended by refreshMaker and cleared only before a
     * full redraw.
     */
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    /**
     * Device whose marker is enlarged now, or null.
     */
    private Device mLastClickDevice;
    /**
     * imei of the last tapped marker; it starts empty, so no device matches until a tap.
     */
    private String mCurImei = "";

    /**
     * Adds a new marker for aDevice and returns its underlying Marker, or null when the device has
     * no coordinates or status "-1". It never removes an old marker, so callers remove it or clear
     * the map first.
     */
    private Marker refreshMaker(Device aDevice, boolean isBold) {
        if (aDevice == null) return null;
        if (aDevice.lat == null || aDevice.lat.length() == 0 || aDevice.lng.length() == 0 || aDevice.status.equals("-1"))
            return null;

        // The converted position is written back to aDevice.latLng, which showDeviceInfo uses for
        // centering.
        MyLatLng latlng = new MyLatLng(aDevice.latitudeAsDouble(), aDevice.longitudeAsDouble());
        latlng = latlng.gpsConversion(latlng);
        aDevice.latLng = latlng;
        aDevice.icon = aDevice.icon;
        aDevice.status = aDevice.status;
        mPoints.add(latlng);

        // The label falls back to the imei only when vehicleName is null.
        String vehName = aDevice.vehicleName != null ? aDevice.vehicleName : aDevice.imei;
        MyMarker marker;
        MarkerView markerView = new MarkerView(getActivity());
        String status = "";
        // Status "0" is gray and offline, "1" red and static, anything else green and online; the
        // status word then picks the icon.
        if (aDevice.status.equalsIgnoreCase("0")) {
            markerView.setMarkerContent(vehName, R.drawable.common_grey_999999_radius_10, R.color.c_white);
            status = "offline";
        } else if (aDevice.status.equalsIgnoreCase("1")) {
            markerView.setMarkerContent(vehName, R.drawable.common_red_radius_10, R.color.c_white);
            status = "static";
        } else {
            markerView.setMarkerContent(vehName, R.drawable.common_green_radius_10, R.color.c_white);
            status = "online";
        }

        //是否是点中的
        if (mCurImei.equals(aDevice.imei)) {
            if (null != mPopWindow && mPopWindow.isShowing()) {
                isBold = true;
            }
        }
        if (isBold) {
            markerView.setIcon(getClickIconRes(status));
        } else {
            markerView.setIcon(getIconRes(status));
        }
        markerView.setDegree(aDevice.getDirection());
        MyBitmapDescriptor bitmapDes = new MyBitmapDescriptor(markerView);
        MyMarkerOptions markerOne = new MyMarkerOptions().position(latlng).icon(bitmapDes);

        marker = mMap.addMarker(markerOne);

        // Only while the popup shows, the enlarged marker is recorded as the selection and raised
        // above the others.
        if (isBold) {
            if (null != mPopWindow && mPopWindow.isShowing()) {
                mLastClickDevice = aDevice;
                lastMarker = marker.mMarker;
                lastMarker.setToTop();
            }
        }
        if (marker == null) return null;
        //put the device imei in extral which can be later get
        Bundle bundle = new Bundle();
        bundle.putString("marker", aDevice.imei);
        marker.setExtraInfo(bundle);
        // Back-reference to the drawn marker; getDeviceList clears it.
        aDevice.marker = marker;
        return marker.mMarker;
    }

    private int pageSize = 8;
    private int curIndex = 0;
    private int pageCount;
    private int i = 0;

    /**
     * Builds an icon URL: "new_", the icon name or "other" when empty, "_", the status, then a
     * size suffix. E.g. icon "car", status "online" and screen width 1080 give ICON_HOST +
     * "new_car_online_3.png"; widths up to 720 use "_2.png".
     */
    private String getPngName(Device aDevice, String status) {
        StringBuffer stringBuffer = new StringBuffer(Constant.ICON_HOST);
        stringBuffer.append("new_");
        stringBuffer.append(aDevice.icon.isEmpty() ? "other" : aDevice.icon);
        stringBuffer.append("_");
        stringBuffer.append(status);
        if (GlobalData.mScreenWidth > 720) {
            stringBuffer.append("_3.png");
        } else {
            stringBuffer.append("_2.png");
        }
        return stringBuffer.toString();
    }

    /**
     * Takes the status words from refreshMaker; any other value falls back to the offline icon.
     */
    private int getIconRes(String status) {
        int iconRes = R.drawable.icon_map_car_offline;
        switch (status) {
            case "online":
                iconRes = R.drawable.icon_map_car_move;
                break;
            case "offline":
                iconRes = R.drawable.icon_map_car_offline;
                break;
            case "static":
                iconRes = R.drawable.icon_map_car_static;
                break;
        }
        return iconRes;
    }

    /**
     * Enlarged variants; also accepts the raw codes "0", "1" and "2", with offline as the
     * fallback.
     */
    private int getClickIconRes(String status) {
        //点击图标
        int iconRes = R.drawable.icon_map_car_offline_big;
        switch (status) {
            case "online":
            case "2":
                iconRes = R.drawable.icon_map_car_move_big;
                break;
            case "offline":
            case "0":
                iconRes = R.drawable.icon_map_car_offline_big;
                break;
            case "static":
            case "1":
                iconRes = R.drawable.icon_map_car_static_big;
                break;
        }
        return iconRes;
    }

    @Override
    @OnClick({2131298627, 2131298630, 2131298628, 2131298644, 2131298651, 2131300375, 2131300374, 2131298629})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_home_foot_see_addr://显示地址
                // No coordinates shows the no-address text; an empty cached locDesc starts a
                // reverse geocode answered in onGetAddress; otherwise the cached description is
                // shown at once.
                mSearchAddr.setVisibility(View.INVISIBLE);
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    return;
                }
                mAddress.setVisibility(View.VISIBLE);
                if (mCurrentDevice.locDesc.isEmpty()) {
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    mHandler.sendEmptyMessageDelayed(2, 10000);//10秒后过期，如果没有得到过期之后的地址，就显示无address
                    if (mCurrentDevice != null && mCurrentDevice.latLng != null) {
                        Map.getAddress(getActivity(), mCurrentDevice.latLng, this);
                    }
                    return;
                }
                mAddress.setText(mCurrentDevice.locDesc);
                break;
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_close:
                // Once set, showDeviceInfo no longer reopens the title.
                mBottomPanel.hidePanelTitle();
                isHidden = true;
                break;
            case R.id.main_home_foot_before_car:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                // The bounds check keeps mShowDevice inside mAllDevices; at index 0 only the
                // buttons are refreshed. E.g. at index 2 of three devices, previous loads index 1.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mShowDevice -= 1;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    mDevice = mCurrentDevice;
                    showDeviceInfo(mDevice);
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                // At the last index nothing is loaded; e.g. with three devices at index 2 the tap
                // only refreshes the buttons.
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    mShowDevice += 1;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    mDevice = mCurrentDevice;
                    showDeviceInfo(mDevice);
                }
                controlChangeButton();
                break;
            case R.id.view_main_home_foot_track:
                Bundle bundleTrack = new Bundle();
                bundleTrack.putString("imei", mCurrentDevice.imei);
                bundleTrack.putString("devicename", mCurrentDevice.vehicleName);
                bundleTrack.putString("speedType", mCurrentDevice.speedType);
                bundleTrack.putString("ActivationFlag", mCurrentDevice.activationFlag);
                bundleTrack.putString("ExpireFlag", mCurrentDevice.expireFlag);
                // getDeviceList clears latLng and marker on the live Device objects before they
                // are put in the bundle, so markers lose their back-reference until the next
                // redraw.
                bundleTrack.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    bundleTrack.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, bundleTrack);
                break;
            case R.id.view_main_home_foot_orbit:
                Bundle bundleTrace = new Bundle();
                bundleTrace.putString("imei", mCurrentDevice.imei);
                bundleTrace.putString("devicename", mCurrentDevice.getVehicleName());
                bundleTrace.putString("icon", mCurrentDevice.icon);
                // Trip and OBD flags come from mDevice, which the previous and next paths keep
                // equal to mCurrentDevice.
                bundleTrace.putString("tripflag", mDevice.tripFlag);
                bundleTrace.putString("isobd", mDevice.isOBDflag);
                startActivity(DeviceHistoricalTrackActvitiy.class, bundleTrace);
                break;
        }
    }


    /**
     * set NavigationBar's title:设备名称
     */


    private void setNavTitle(String vehName) {
        getNavigation().setNavTitle(mCurrentDevice.vehicleName);
    }

    /**
     * get a serializable device list without map objects
     */

    private Serializable getDeviceList() {
        List<Device> devices = new ArrayList<>();
        if (mAllDevices.size() > 0) {
            for (Device aDevice : mAllDevices) {
                // These are the objects held in mAllDevices, so the fields are cleared there as
                // well.
                aDevice.latLng = null;
                aDevice.marker = null;
                devices.add(aDevice);
            }
        }
        return (Serializable) devices;
    }

    /**
     * Only a non-empty address cancels the pending message 2 and replaces the placeholder; an
     * empty one lets that message show the no-address text.
     */
    @Override
    public void onGetAddress(String address, String poi) {

        if (!address.isEmpty()) {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility(View.GONE);
            mAddress.setText(address);
        }
    }

    /**
     * Keeps the arrow checkbox in step with the panel; a state change then flips the arrow
     * animation in onCheckedChanged.
     */
    @Override
    public void onSilideBottomPanel(boolean isShow) {
        mFootArrowDownUp.setChecked(isShow);
    }

    /**
     * Retry from the footer loader asks again for the detail of mCurrentDevice.
     */
    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    /**
     * Stores the phone's position and address in GlobalData, which the locate button and the
     * fallback in onMapReady read back.
     */
    @Override
    public void onLocationResult(MyLatLng latLng, String address) {
        GlobalData.setLatLng(latLng);
        GlobalData.getLatLng().address = address;
    }

    /**
     * Adds bottom padding to the control view. If mapHeight minus the title is less than the
     * children's total height, the padding is mapHeight minus the children; otherwise it is the
     * title height plus 20. E.g. mapHeight 1200 and children 600: a 300 title gives 320, a 700
     * title gives 600.
     */
    @Override
    public void onSlidBottomPanelTitleShow(int heightTitle) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable background1 = (AnimationDrawable) imageNotice.getDrawable();
        background1.start();
        //重新计算map控制区域的值
        int mapHeight = mMapControlView.getMeasuredHeight();
        int mapChildViewTotalHeight = mMapControlView.getChildViewTotalHeight();
        int bottomPadding = mapHeight - mapChildViewTotalHeight;
        if (mapHeight - heightTitle < mapChildViewTotalHeight) {
            //预示着底栏已经超过了底部
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP,
                    MapControlView.DEFAULTPADDING, bottomPadding);
        } else {
            bottomPadding = heightTitle + 20;
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP,
                    MapControlView.DEFAULTPADDING, bottomPadding);
        }
    }

    /**
     * With the panorama visible, the control view starts a third of its measured height lower;
     * otherwise default padding comes back.
     */
    @Override
    public void onSlidBottomPanelTitleHide() {
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP + mMapControlView.getMeasuredHeight() / 3, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        }
    }

    /**
     * Shared listener for the panel arrow checkbox and the panorama full-screen switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.main_home_foot_arrow_down:
                // Checked plays the down animation list and unchecked the up one; clearAnimation
                // first stops any running view animation.
                if (isChecked) {
                    //设置动画
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
                    AnimationDrawable background = (AnimationDrawable) imageNotice.getDrawable();
                    background.start();
                } else {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
                    AnimationDrawable background1 = (AnimationDrawable) imageNotice.getDrawable();
                    background1.start();
                }

                break;
            case R.id.panorama_full_screen_switch:
                // Full screen stretches the panorama view and hides the title and map controls.
                // Leaving it sizes the panorama from the control view's extra top padding, e.g.
                // 300 px after onSlidBottomPanelTitleHide added a third of a 900 px control view.
                isPanoramaFullScreen = isChecked;
                if (isChecked) {
                    //全屏显示
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(layoutParams);
                    mBottomPanel.hidePanelTitle();
                    mMapControlView.setVisibility(View.GONE);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mMapControlView.getPaddingTop() - MapControlView.DEFAULTPADDINGTOP);
                    mPanoramaView.setLayoutParams(layoutParams);
                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * The panorama callbacks only post codes, so view changes happen in mPanoramaHandler;
     * PANORAMA_BEGIN has no case there.
     */
    @Override
    public void onLoadPanoramaBegin() {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    private final static int PANORAMA_BEGIN = 10;
    private final static int PANORAMA_END = 11;
    private final static int PANORAMA_ERRO = 12;
    private boolean isErroPanoramaOpen = false;
    private boolean mIsShowPanoramaing = false;
    @Override
    public void onLoadPanoramaEnd(String s) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }
    @Override
    public void onLoadPanoramaError(String s) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }


    /**
     * On error it unchecks the panorama toggle, closes the progress dialog, hides the panorama
     * view and shows a toast unless paused; the end code only clears the error flag.
     */
    @SuppressLint("HandlerLeak")
    Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_ERRO:
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    mPanoramaView.setVisibility(View.GONE);
                    if (!isPause) {
                        showToast(mLanguageUtil.getString("no_fullview"));
                    }

                    break;
                case PANORAMA_END:
                    isErroPanoramaOpen = false;
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Requests a share description for the current device, with mValidhour (1 unless
     * onActivityResult changed it) sent as text.
     */
    @Override
    public void onConfirmShare() {
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, "" + mValidhour);
    }

    /**
     * Opens the system chooser with the localized prompt followed by shareUrl.
     */
    @Override
    public void onSystemShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
        intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
    }

    /**
     * Codes for the share handler; SHARE_WEI_BO_SUCCESS and SHARE_MESSAGE_FAILED have no case
     * there, so posting them shows no toast.
     */
    private final static int SHARE_WEI_BO_SUCCESS = 1;
    private final static int SHARE_WE_CHAT_SUCCESS = 2;
    private final static int SHARE_FRIEND_CIRCLE_SUCCESS = 3;
    private final static int SHARE_QZONE_SUCCESS = 4;
    private final static int SHARE_MESSAGE_FAILED = 5;
    private final static int SHARE_ERROR = 6;
    /**
     * The share callbacks post to this handler, which shows the result toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SHARE_WE_CHAT_SUCCESS:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case SHARE_FRIEND_CIRCLE_SUCCESS:
                    showToast(mLanguageUtil.getString("friend_share_succ"));
                    break;
                case SHARE_QZONE_SUCCESS:
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case SHARE_ERROR:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
            }
        }
    };

    /**
     * Maps the platform name to a success code; a platform not listed posts nothing.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(SHARE_WEI_BO_SUCCESS);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(SHARE_WE_CHAT_SUCCESS);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(SHARE_FRIEND_CIRCLE_SUCCESS);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(SHARE_QZONE_SUCCESS);
        }
    }

    /**
     * Every key, back included, is passed on to the base implementation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 这个判断是response the system back button..
            event.getAction();


        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The throwable's message rides along as msg.obj, but the handler shows a fixed share failure
     * string.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message message = new Message();
        message.what = SHARE_ERROR;
        message.obj = throwable.getMessage();
        handler.sendMessage(message);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(SHARE_MESSAGE_FAILED);
    }

    /**
     * These remaining interface callbacks have no behavior on this screen.
     */
    @Override
    public void onDescriptionLoadEnd(String des) {

    }

    @Override
    public void onCustomMarkerClick(String key) {
    }

    @Override
    public void onMessage(String msg, int showDuration) {
    }

    @Override
    public void onMoveStart() {
    }

    @Override
    public void onMoveEnd() {
    }

    /**
     * Request code 2 returns a dialog position: 0 to 4 give 1, 3, 6, 12 and 24; a missing extra
     * reads as 0 and gives 1; any other position keeps the old value; a null intent changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (data == null) return;
            try {
                int i = data.getIntExtra("dialogPosition", 0);
                switch (i) {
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

    /**
     * Sent with GetDeviceinfoDes by onConfirmShare.
     */
    private int mValidhour = 1;
    /**
     * Appended to the prompt text in onSystemShare.
     */
    private String shareUrl;
    private String des = "";
}
