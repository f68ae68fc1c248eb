/*
 * Shows the user's tracked devices as markers on a map, with a slide-up bottom panel that holds
 * the selected device's details and a paged grid of function buttons. Network replies arrive on
 * EventBus. A device-list reply is cached in SharedPre as JSON, then re-read by getDevice before
 * refreshMaker redraws every marker. A device-detail reply fills the panel through setBottomText.
 * A one-second TimerTask counts mInterval down and posts handler message 1, which requests the
 * list again and restarts the countdown. mShowDevice, mCurrentDevice and mDevice are the selection
 * that marker taps, the previous/next buttons and the refreshes all read and write.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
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
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.HomeMenuViewPagerGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.Functions;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.app.views.slide.ViewPagerAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceLocationV2Fragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener, OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnLocationListener,
        SlideBottomPanel.OnSlideBottomPanelTitleListiner, CompoundButton.OnCheckedChangeListener, OnPanoramaReadyCallback, ShareHelper.ShareConfirmListener, ShareHelper.SharePlatformActionListener {
    /**
     * Delayed message that runs initView once the layout exists; onActivityCreated posts it 200 ms
     * after the map is created.
     */
    private static final int INIT_BOTTOM_PANEL = 10001;
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;
    private static final int PANORAMA_ERRO = 12;
    /**
     * Handler code that only re-finds mDevice's position in mAllDevices and stores it in
     * mShowDevice.
     */
    private static final int HAVE_NEXT_OR_LAST_VEHICLE = 3;
    @ViewInject(R.id.panorama_view)
    View mPanoramaView;
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;// 设备名字
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;// 设备速度
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;// gps数
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;// 设备通信时间
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;// 静止时长
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;// 设备状态
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;// 定位方式
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;// 轨迹回放
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;// 行程查询
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;// 设备地址
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;// 查看详细地址
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;// 上下箭头
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;// 功能布局
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;// 上一辆设备
    @ViewInject(R.id.main_home_foot_power_state1)
    TextView main_home_foot_power_state1; // 电源状态
    @ViewInject(R.id.main_home_foot_power_state2)
    TextView main_home_foot_power_state2;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;// 下一辆设备
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;// 上一辆布局
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;// 下一辆布局
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;
    @ViewInject(R.id.ll_top)
    LinearLayout llTop;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;// 圆点
    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;
    /**
     * Set by the panorama full-screen switch in onCheckedChanged.
     */
    private boolean isPanoramaFullScreen = false;//是否全屏显示全景
    public View mMapView;// 地图主布局
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    private LayoutInflater inflater;// 布局加载器
    // 设备
    private Device mDevice;
    private Device mCurrentDevice;// 当前选择设备
    private String mImei;
    private DeviceLocation mDeviceLocation;
    private TimerTask mTask;
    private Map mMap;
    private MyCircleOverlay mCircleOverlay;// 误差圈覆盖物
    /**
     * Converted coordinates of every marker drawn since the last list refresh; it is cleared
     * together with the map before the markers are redrawn.
     */
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    private SharedPre mSp;
    /**
     * Devices from the cached list whose status is not "-1", in cache order; mShowDevice indexes
     * into this list.
     */
    private List<Device> mAllDevices = new ArrayList<Device>();// 所有设备
    /**
     * A single Timer for the fragment's life; it is cancelled in onDestroy, after which no task
     * can be scheduled on it.
     */
    private Timer mTimer = new Timer();
    /**
     * True between onPause and onResume and after onDestroy; while set, onEventMainThread drops
     * location and detail replies.
     */
    private boolean isPause = false;
    /**
     * Set when the user closes the panel title, so showDeviceInfo stops showing it again; a marker
     * tap clears it.
     */
    private boolean isHidden = false;
    /**
     * Lets a marker tap skip the loading overlay in showDeviceInfo; showDeviceInfo consumes the
     * flag and resets it.
     */
    private boolean isMarkerClick = false;
    /**
     * Index of the selected device in mAllDevices, used by the previous/next buttons and by the
     * grid menu actions.
     */
    private int mShowDevice = 0;
    /**
     * Seconds left before the next automatic list refresh; the timer task decrements it once per
     * tick.
     */
    private int mInterval = 20;
    private MarkerView mMarkerView;
    /**
     * Validity in hours sent with a share request; onActivityResult sets it from the dialog
     * choice, and the share menu item resets it to 1.
     */
    private int mValidhour = 1;
    private String des = "";
    /**
     * True from onCreateView until the first refresh that has devices, so showCenter fits the
     * camera to all devices only once.
     */
    private boolean isFirsTimeRefresh = false;
    /**
     * Set when the countdown first expires; rePaddingMapControlView returns early while it is
     * true.
     */
    private boolean isRefreshing;
    /**
     * Starts a task that ticks every second from now, on the UI thread. When mInterval reaches 0
     * it cancels itself, resets to 20 and posts message 1, which fetches the list and calls
     * initTask again. Starting from 20 the trigger comes at the 21st tick (t = 20 s). The reset
     * value is decremented in the same tick, so later cycles start at 19 and fire after 19 s.
     */
    private void initTask() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked before the decrement, so the task fires on the tick that sees 0,
                        // not on the tick that produces it.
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
        // Delay 0 makes the first tick immediate, and the 1000 ms period makes mInterval a count
        // of seconds.
        mTimer.schedule(mTask, 0, 1000);
    }
    /**
     * Cancels only the current task; the Timer itself stays usable so onResume can schedule a new
     * one.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            // After a pause the countdown restarts from 15, so the first automatic refresh after
            // onResume comes at about t = 15 s instead of 20.
            mInterval = 15;
            mTask.cancel();
        }
    }
    /**
     * 初始化
     */
    @Override
    public void initImmersionBar() {
        // White bars with automatic dark status-bar icons; fitsSystemWindows keeps content below
        // the status bar, and the navigation bar is left alone.
        ImmersionBar.with(this)
                .barColor(R.color.c_white)
                .autoStatusBarDarkModeEnable(true)
                .fitsSystemWindows(true)
                .autoNavigationBarDarkModeEnable(false)
                .navigationBarEnable(false)
                .init();
    }

    /**
     * Pushes the top bar below the status bar and the map controls a further third of the top
     * bar's height. For example, a 60 px status bar and a 150 px top bar give the controls a top
     * margin of 60 + 50 = 110 px. measure(0, 0) is needed because the view may not have been laid
     * out yet.
     */
    private void initStatus() {
        int statusHeight = Functions.getstatusBarHeight(getContext());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
        params.setMargins(0, statusHeight, 0, 0);
        RelativeLayout.LayoutParams paramsControl = (RelativeLayout.LayoutParams) mMapControlView.getLayoutParams();
        llTop.measure(0, 0);
        int topViewheight = llTop.getMeasuredHeight();
        paramsControl.setMargins(0, statusHeight + topViewheight / 3, 0, 0);
    }
    /**
     * UI-thread dispatcher: 0 fetches the device list when a user is logged in; 1 fetches and
     * restarts the countdown; 2 is the address-lookup timeout; 3 re-finds mShowDevice;
     * INIT_BOTTOM_PANEL runs initView. Every pending message is removed in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Without a logged-in user id no list request is made, but case 1 still
                    // restarts the timer.
                    if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                        getDeviceListInfo();
                    break;
                case 1:
                    // Posted rather than called directly, so the request runs after initTask has
                    // scheduled the new countdown.
                    mHandler.sendEmptyMessage(0);
                    initTask();
                    break;
                case 2:
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case HAVE_NEXT_OR_LAST_VEHICLE:
                    // 查看有没有上一辆车
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        // No break in the loop, so if several devices share the IMEI (compared
                        // case-insensitively) the last match wins.
                        if (mDevice.imei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                            mShowDevice = i;
                        }
                    }
                    break;
                case INIT_BOTTOM_PANEL:
                    initView();
                    break;
            }
        }

        ;
    };

    /**
     * Registers for EventBus only once, because the fragment's view can be recreated while the
     * same instance stays registered. Setting isFirsTimeRefresh here makes each new view fit the
     * camera to all devices again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_location_v2, null);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isFirsTimeRefresh = true;
        return view;
    }

    /**
     * Creates the map wrapper and attaches its view to R.id.map. onMapReady follows
     * asynchronously, and the bottom panel is wired 200 ms later through the handler, once
     * injected views are in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSp = SharedPre.getInstance(getContext());
        mMap = new Map();
        mMapView = mMap.getMap(getActivity(), findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(DeviceLocationV2Fragment.this);
        mMap.showScaleControl(false);
        mHandler.sendEmptyMessageDelayed(INIT_BOTTOM_PANEL, 200);
    }

    // 获取设备列表
    private void getDevice() {
        // Rebuilds mAllDevices from the "all_device" JSON cache, dropping status "-1" entries. It
        // keeps the current mDevice selected if its IMEI is still listed and otherwise falls back
        // to index 0. An empty cache parses to null, leaving the list empty and mDevice unchanged.
        mAllDevices.clear();
        String sAlldevice = mSp.getString("all_device", "");
        Type type = new TypeToken<List<Device>>() {
        }.getType();
        Gson gson = new Gson();
        List<Device> deviceList = gson.fromJson(sAlldevice, type);
        if (deviceList != null && deviceList.size() > 0) {
            for (Device device : deviceList) {
                // Status "-1" devices are excluded here and again in refreshMaker and showCenter.
                if (!device.status.equals("-1")) {
                    mAllDevices.add(device);
                }
            }
        }
        if (mAllDevices.size() > 0) {
            int index = 0;
            for (int k = 0; k < mAllDevices.size(); k++) {
                // With no previous selection (mDevice null), or one that has left the list, index
                // stays 0, so the first device becomes selected.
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
     * Wires the panel listeners and the underlined detail-address link. It must run after view
     * injection, which is why it is posted from onActivityCreated. The locate button recentres on
     * the user's own position kept in GlobalData.
     */
    private void initView() {
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mSearchAddr.getPaint().setAntiAlias(true);
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(getString(R.string.main_device_detail_search_addr));// 查看详细地址
        // 绘图组件
        mMarkerView = new MarkerView(getActivity());
        tvTrace.setText(getString(R.string.common_trace));
        tvTrack.setText(getString(R.string.common_track));
        // GlobalData's position is written by onLocationResult, so this button centres on the last
        // fix the map reported.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                mMap.location(GlobalData.getLatLng());
            }
        });

        // 设置滑动面板滑动监听
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
    }

    /**
     * Connects the controls only when the map wrapper holds a real map. It centres on the selected
     * device's coordinates, or the user's own position when there is no device, and turns on
     * locating the user.
     */
    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.setOnLocationListener(this);
        if (mCurrentDevice != null && mCurrentDevice.getMyLatLng() != null)
            mMap.location(mCurrentDevice.getMyLatLng());
        else
            mMap.location(GlobalData.getLatLng());
        mMap.setIsShowPhone(false);
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        mMap.myLocation();
        // Each device marker carries its IMEI under the "marker" key (set in refreshMaker).
        // Tapping one selects that device and loads its details; markers whose extra is "1" are
        // ignored. Returning false leaves the map's default marker handling in place.
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker marker) {
                String extra = marker.getExtraInfo().getString("marker");
                // A marker without a "marker" extra yields null and is ignored.
                if (extra != null && !extra.equals("1")) {
                    if (mCurrentDevice != null && extra != null) {
                        for (int position = 0; position < mAllDevices.size(); position++) {
                            Device device = mAllDevices.get(position);
                            if (extra != null && device.imei.equals(extra)) {
                                mShowDevice = position;
                                isHidden = false; // 以防用户隐藏后切换设备
                                isMarkerClick = true;
                                controlChangeButton();
                                showDeviceInfo(device);
                                mCurrentDevice = device;
                                mDevice = mCurrentDevice;
                            }
                        }
                    }
                }
                // mCurrentDevice is updated after showDeviceInfo, so during that call it still
                // names the previously selected device.
                return false;
            }
        });
    }

    /**
     * Greys out previous at index 0 and next at the last index. With one device both are disabled;
     * with an empty list mShowDevice 0 disables previous while next stays enabled, since size - 1
     * is -1.
     */
    private void controlChangeButton() { // 当选择设备项为第一个的时候给出提示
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

    // 底部信息展示
    @SuppressWarnings("unchecked")
    private void showDeviceInfo(Device device) {
        // A marker tap keeps the map usable without the loading overlay; any other caller covers
        // the panel and disables the function area until setBottomText re-enables it.
        if (isMarkerClick) {
            isMarkerClick = false;
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mFunctions.setEnabled(false);
        }
        // Refreshes the previous/next state for the mShowDevice value the caller has just set.
        controlChangeButton();
        if (mBottomPanel.isPanelShowing()) {
            mBottomPanel.hidePanel();
        }
        // Uses the converted coordinates stored by refreshMaker; setMarkerCenter returns without
        // moving when they are null.
        setMarkerCenter(device.latLng);
        // Falls back to the IMEI when the vehicle name is null or empty.
        mDeviceNameTV.setText("" + (TextUtils.isEmpty(device.vehicleName)?device.imei:device.vehicleName));
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);// 状态
        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);
        // The panel title comes up only when the device has non-empty coordinates and the user has
        // not closed it.
        if (!isHidden && device.lng != null && device.lat != null) {
            if (device.lat.length() != 0 && device.lng.length() != 0) {
                mBottomPanel.showPanelTitle(); // 经纬度不为空的时候才显示
            }
        }
        //切换设备的时候清空底部数据，否则之前设备残留的信息很不好
        if (!mCurrentDevice.imei.equalsIgnoreCase(mDevice.imei)){
            // Runs only when mCurrentDevice and mDevice differ by IMEI (ignoring case), so values
            // from one device are not left under another device's name.
            mStaticTime.setText("");
            mAccstatus.setText("");
            mDeviceSpeed.setText("");
            mStaticTime.setText("");
            mGPSNumber.setText("");
            mLocateTime.setText("");
            mCommunicateTime.setText("");
            // Resetting the page counters keeps the grid's page-to-position arithmetic in step
            // with the menu rebuilt by setBottomText.
            curIndex = 0; //设备切换时，需要
            pageCount = 0;//初始化页面
        }
        // With no network the loading view shows its error state and no detail request is made;
        // otherwise the reply arrives as the GetCarDetail event.
        int isNet = com.fennovel.app.common.Functions.getNetworkState(getActivity());
        if (isNet == 0) {
            mLoadingView.showNetworkError();
        } else {
            mSProxy.Method("GetCarDetail", device.imei);
        }
    }

    /**
     * 刷新设备状态信息
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String status, String speedType) {
        // Builds the status label: unactivated; expired (empty label, panel title hidden); or
        // offline, static or running by status "0", "1" or "2". A non-"0" speedType overrides any
        // non-offline status with the "online" label. For example, status "1" with speedType "1"
        // shows online with the idle time hidden.
        String distanded = "";
        if (activationFlag.equals("0")) {// 未激活
            distanded = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {
            // An expired device keeps its previous text colour and still shows the status view,
            // with an empty label.
            if (expireFlag.equals("0")) { // 已到期了
                mBottomPanel.hidePanelTitle();
            } else {
                mStaticTime.setVisibility(View.VISIBLE);
                switch (status) {
                    case "0":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        distanded = mLanguageUtil.getString("main_device_status_offline");
                        break;
                    case "1":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        distanded = mLanguageUtil.getString("main_device_status_static");// 静止
                        break;
                    case "2":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                        mStaticTime.setVisibility(View.GONE);// 行驶的时候不显示停留时长
                        distanded = mLanguageUtil.getString("main_device_status_running");// 行驶
                        break;
                }
                // speedType不为0且设备不离线时显示为在线
                if (!speedType.equalsIgnoreCase("0") && !status.equalsIgnoreCase("0")) {
                    // Overrides the static or running text chosen above and hides the idle time
                    // even for a static device.
                    distanded = mLanguageUtil.getString("common_online");
                    mStaticTime.setVisibility(View.GONE);
                }
            }
        }
        setTextOrEmpty(mDviceStatus, distanded);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Centres the map so the device sits above the screen centre by half the panel content's
     * height, keeping it clear of the panel. Example: content 400 px high, device at screen y 800;
     * the camera target becomes y 1000, so the device ends up 200 px above the centre.
     */
    private void setMarkerCenter(MyLatLng point) {
        MyProjection projection = mMap.getProjection();
        // Returns early before the map has a projection or when the device has no converted
        // coordinates.
        if (projection.mProjection == null || point == null)
            return;
        // 底下的图形覆盖一小部分，让覆盖物偏下
        Point screenPoint = projection.toScreenLocation(point);
        // Before the panel has been laid out its height is 0, so it is measured unconstrained
        // instead.
        View v = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
        int height = v.getHeight();
        if (height == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = v.getMeasuredHeight();
        }
        int offset = height / 2;
        // 让图片出现在屏幕上方
        screenPoint.y += offset;
        // Moving the screen point down and converting it back gives the map point that must become
        // the new camera centre.
        MyLatLng ll = projection.fromScreenLocation(screenPoint);
        mMap.animateCamera(new MyCameraUpdate().newLatLng(ll));
        mMap.location(point);
    }

    /**
     * Menu labels, index-aligned with C.MenuIcon. They are read through mLanguageUtil when the
     * fragment is constructed, so a language change needs a new instance.
     */
    private final String[] mMenuName = {mLanguageUtil.getString("common_commond"), mLanguageUtil.getString("common_navagation"), mLanguageUtil.getString("common_fence"), mLanguageUtil.getString("common_alarm"),
            mLanguageUtil.getString("common_info"), mLanguageUtil.getString("common_redio"), mLanguageUtil.getString("common_controller"), mLanguageUtil.getString("common_share"),
            mLanguageUtil.getString("common_vehicle_condition"),
            mLanguageUtil.getString("home_menu_remote_control")};

    private String isRemoteControlflag = ""; // 远程监控标识

    /**
     * Menu entries for the grid, each with an "icon" and a "text" key; dealWithOnItemClick
     * dispatches on the "text" value.
     */
    private List<HashMap<String, Object>> mDatas;

    /**
     * 产生gridview按钮，跳过给定下标以及下标0和7的菜单项
     */
    private List<HashMap<String, Object>> initDatas(int flagNavagation, int flagFence, int flagRedio, int flagShare, int flagFlow, int flagNoise) {
        // Builds a new list in mDatas, skipping the given indices plus 0 and 7; -1 skips nothing.
        // With the call in setBottomText, indices 0, 2 and 5 to 9 are skipped, so of the first ten
        // only 1, 3 and 4 (navigation, alarm, info) remain.
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < C.MenuIcon.length; i++) {
            // Indexes mMenuName by the C.MenuIcon position, so both arrays must stay in the same
            // order.
            if (i == flagNavagation || i == flagFence || i == flagRedio || i == flagShare || i == flagFlow || i == flagNoise || i == 0 || i == 7) {
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("icon", C.MenuIcon[i]);
                map.put("text", mMenuName[i]);
                mDatas.add(map);
            }
        }
        return mDatas;
    }

    /**
     * Fills the panel from a GetCarDetail reply: rebuilds the menu, redraws the LBS error circle,
     * sets status, location type, ACC, speed, idle time, GPS count, times and power. It finally
     * removes the loading overlay and re-enables the function area that showDeviceInfo disabled.
     */
    private void setBottomText(DeviceDetail deviceDetail) {
        mDeviceDetail = deviceDetail;
        // 去掉远程监控功能
        LogUtil.d("=======不显示远程监控");
        // Kept indices depend on the mMenuName order; the result is stored in mDatas, which
        // initBottomSlideMenu reads for the page count.
        initDatas(6, 5, 2, 8, 9, -1);
        initBottomSlideMenu(mDatas);
        // The previous device's circle is removed first, so at most one error circle is on the
        // map.
        if (mCircleOverlay != null)
            mCircleOverlay.remove();
        // 当设备离线，且是LBS定位时，不显示误差圈
        if (!mDeviceDetail.status.equals("0") && mDeviceDetail.posType.equalsIgnoreCase("LBS")) {
            // Drawn only for an online device located by LBS, around the converted position stored
            // on mCurrentDevice.
            mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
        }
        // 获取设备状态
        refreshDeviceStatus(mDeviceDetail.activationFlag, mDeviceDetail.expireFlag, mDeviceDetail.status, mDeviceDetail.speedType);
        // GPS shows the satellite count beside the label; WIFI, LBS and BEACON hide it; any other
        // type hides both.
        mLocateType.setVisibility(View.VISIBLE);
        // 获取定位方式
        if (mDeviceDetail.posType.equalsIgnoreCase("GPS")) {
            mGPSNumber.setVisibility(View.VISIBLE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps") + ":");
        } else if (mDeviceDetail.posType.equalsIgnoreCase("WIFI")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
        } else if (mDeviceDetail.posType.equalsIgnoreCase("LBS")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));
        } else if (mDeviceDetail.posType.equalsIgnoreCase("BEACON")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
        } else {
            mLocateType.setVisibility(View.GONE);
            mGPSNumber.setVisibility(View.GONE);
        }

        // ACC is shown only when accFlag is "0"; an acc value other than "0" or "1" leaves the
        // previous text in place.
        if (mDeviceDetail.accFlag != null && mDeviceDetail.accFlag.equalsIgnoreCase("0")) {
            mAccstatus.setVisibility(View.VISIBLE);
            if (mDeviceDetail.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (mDeviceDetail.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }
        } else {
            mAccstatus.setVisibility(View.GONE);
        }
        setTextOrEmpty(mDeviceSpeed, mDeviceDetail.getSpeed());

        if (mDeviceDetail.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
        } else {
            setTextOrEmpty(mStaticTime, com.fennovel.app.common.Functions.getIdelTiem(mDeviceDetail.idelTiem));
        }
        // A null or negative GPS count shows "0"; the value is parsed with Integer.valueOf.
        if (mDeviceDetail.gpsNum == null) {
            setTextOrEmpty(mGPSNumber, "0");
        } else {
            setTextOrEmpty(mGPSNumber, Integer.valueOf(mDeviceDetail.gpsNum) < 0 ? "0" : mDeviceDetail.gpsNum);
        }

        setTextOrEmpty(mLocateTime,mDeviceDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, mDeviceDetail.hbTime);

        // 电源状态
        device_detail_battery_chongdian.setVisibility(View.GONE);
        main_home_foot_power_state1.setVisibility(View.GONE);
        main_home_foot_power_state2.setVisibility(View.GONE);
        main_home_foot_power_state1.setText("");
        main_home_foot_power_state2.setText("");
        // 获取设备电量，没有就用电源状态
        if (mDeviceDetail.electQuantity != null && !"".equals(mDeviceDetail.electQuantity)) {
            // Whether or not a charge level is present, the battery layout ends up hidden in this
            // method. The percentage text and BatteryView are still updated for when the layout is
            // shown.
            mBatteryLayout.setVisibility(View.GONE);
            int electricity = mDeviceDetail.electricity;
            // The view takes a fraction, so 75 becomes 0.75.
            mBatteryView.setPower(electricity / 100.0f);
            // Below 100 the charging icon appears only when power is connected ("1"). At 100 or
            // more only the power text is shown.
            if (electricity<100) {
                if (mDeviceDetail.powerStatus==null || "".equals(mDeviceDetail.powerStatus)) { // 不显示充电状态
                } else if ("1".equals(mDeviceDetail.powerStatus)) {
                    device_detail_battery_chongdian.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                } else if ("0".equals(mDeviceDetail.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText("未接通");
                }
            } else {
                if ("1".equals(mDeviceDetail.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                } else if ("0".equals(mDeviceDetail.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText("未接通");
                }
            }
            mBatteryText.setText(electricity + "%");
        } else {
            // Without a charge level the power status alone is shown; null or empty shows nothing.
            mBatteryLayout.setVisibility(View.GONE);
            if (mDeviceDetail.powerStatus == null || "".equals(mDeviceDetail.powerStatus)) {
            } else if ("1".equals(mDeviceDetail.powerStatus)) {
                main_home_foot_power_state1.setVisibility(View.VISIBLE);
                main_home_foot_power_state2.setVisibility(View.VISIBLE);
                main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                main_home_foot_power_state2
                        .setText(mLanguageUtil.getString("main_device_power_state_connected"));
            } else if ("0".equals(mDeviceDetail.powerStatus)) {
                main_home_foot_power_state1.setVisibility(View.VISIBLE);
                main_home_foot_power_state2.setVisibility(View.VISIBLE);
                main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                main_home_foot_power_state2.setText("未接通");
            }
        }
        // Ends the loading state that showDeviceInfo began.
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    /**
     * Requests the full device list; the reply returns as the GetCarDetailList success event.
     */
    private void getCarDetailList() {
        mSProxy.Method("GetCarDetailList");
    }

    /**
     * Null-tolerant setter used for every server-supplied field.
     */
    public void setTextOrEmpty(TextView tv, String str) {
        tv.setText(str == null ? "" : str);
    }

    @Override
    public void onResume() {
        // Posting message 1 fetches the list at once and restarts the countdown that onPause
        // stopped.
        mMap.onResume();
        // 刷新设备列表并重新开始定时刷新
        mHandler.sendEmptyMessage(1);
        isPause = false;
        super.onResume();
    }

    /**
     * Stopping the task here means no refresh runs in the background; isPause also makes
     * onEventMainThread drop location and detail replies.
     */
    @Override
    public void onPause() {
        mMap.onPause();
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * EventBus delivers on the main thread. Device changes, renames, additions and removals all
     * re-request the list. List replies are handled even while paused; location and detail replies
     * are not.
     */
    public void onEventMainThread(EventBusModel event) {
        // 切换设备，获取设备list，包含状态等基本数据
        if (event.flag.equals("chanage_device")) {
            // The list request is the path for every device change; the reply re-selects and
            // redraws.
            LogUtil.e("DeviceLocationFragment--switchDevice()");
            getCarDetailList();
        }
        /*修改设备名称*/
        if (event.flag.equals("modify_vehicle_name")) {
            getCarDetailList();
        }
        // An add-device event counts only when its caller field carries the same value.
        if (event.flag.equals("add_device_success") && event.caller.equals("add_device_success")) {
            getCarDetailList();
        }
        if (event.flag.equals("remove_vehicle_success")) {
            getCarDetailList();
        }
        // A list reply requested for that vehicle screen is ignored here.
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            if (event.caller.equals("MyVehicleActivity.refreshHomeFrgData")) {
                return;
            }
            // On success the list replaces the "all_device" cache. The device whose usageState is
            // 1 is cached as "cur_device"; with several, the last one wins. On failure the code
            // below redraws from the previous cache.
            if (event.getCode() == 0) {
                List<Device> allDevices = (List<Device>) event.getData()
                        .getData();
                SharedPre spre = SharedPre.getInstance(getActivity());
                spre.putString("all_device", GsonUtil.GsonString(allDevices));
                for (int i = 0; i < allDevices.size(); i++) {
                    if (1 == allDevices.get(i).usageState) {
                        Device deviceItem = allDevices.get(i);
                        spre.putString("cur_device", GsonUtil.GsonString(deviceItem));
                    }
                }
            }
            // The map and point list are cleared before the redraw so markers are not stacked on
            // each other.
            mMap.clear();
            mPoints.clear();
            // Re-reads the cache and keeps the shown device (the first one if it is gone) before
            // the markers are redrawn.
            switchDevice();// 也可以通过此接口判断是否有车辆数据，无数据可显示空布局
            for (Device device : mAllDevices) {
                refreshMaker(device);
            }
            // Fits the camera to all devices only on the first refresh of this view.
            showCenter();
        }

        // 当页面暂停时停止更新
        if (isPause) {
            // Replies handled below update the panel and are dropped while the fragment is paused.
            return;
        }
        if (event.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            if (event.getCode() == 0) {
                PackageModel data = event.getData();
                // An empty location record clears the map and hides the panel title instead of
                // showing stale data.
                if (data.isNullRecord) { // 空记录
                    showToast(mLanguageUtil.getString("common_not_result"));
                    mMap.clear();
                    mBottomPanel.hidePanelTitle();

                } else {
                    mDeviceLocation = (DeviceLocation) data.getData();
                    // The panorama control is enabled only while it is not visible.
                    if (mMapControlView.getPanoramaControl().getVisibility() != View.VISIBLE)
                        mMapControlView.getPanoramaControl().setEnabled(true);
                    for (Device device : mAllDevices) {
                        refreshMaker(device);
                    }
                    showDeviceInfo(mCurrentDevice);
                    // When the panel title is showing, a second detail request is made on top of
                    // the one from showDeviceInfo.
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

        // Any non-success detail code, or an empty record, leaves the loading view showing a
        // no-data message, and setBottomText is not called.
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel data = event.getData();
            if (event.getCode() == 0) {
                if (!data.isNullRecord) {
                    DeviceDetail deviceDetail = (DeviceDetail) data.getData();
                    setBottomText(deviceDetail);
                } else {
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }
    }

    /**
     * Moves the camera so the bounds of every device with coordinates are visible.
     * isFirsTimeRefresh is cleared only when the list has devices, so an empty first list lets the
     * next refresh try again.
     */
    private void showCenter() {
        if (isFirsTimeRefresh) {
            // 将经纬度放在列表中
            List<MyLatLng> points = new ArrayList<MyLatLng>();
            // 用来将需要显示的所有点都包含进去
            LatLngBounds.Builder mSouthwest = new LatLngBounds.Builder();
            for (Device device : mAllDevices) {
                MyLatLng latLng = device.getMyLatLng();
                if (latLng != null && !device.status.equals("-1")) {
                    LogUtil.e("设备状态：" + device.status);
                    points.add(latLng);

                    // Bounds use converted coordinates, the same conversion refreshMaker uses for
                    // markers.
                    mSouthwest.include(latLng.gpsConversion(latLng).mLatLng);
                }
            }
            // 计算范围
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(mSouthwest.build());
            // moveCamera jumps without animation, unlike setMarkerCenter.
            mMap.moveCamera(u);
            if (mAllDevices.size() > 0){
                isFirsTimeRefresh = false;
            }
        }
    }

    /**
     * Re-selects from the cache and updates the navigation buttons; the battery layout is hidden
     * until details arrive.
     */
    private void switchDevice() {
        getDevice();
        if (mBatteryLayout.getVisibility() == View.VISIBLE) {
            mBatteryLayout.setVisibility(View.INVISIBLE);
        }
        controlChangeButton();
    }

    /**
     * Marks the fragment as paused first so late events are dropped. It then unregisters from
     * EventBus and removes pending handler messages, so delayed initView, address-timeout or
     * refresh messages cannot run on a destroyed view. Cancelling the Timer ends its thread.
     */
    @Override
    public void onDestroy() {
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
     * With no network only a toast is shown; the countdown still restarts through message 1.
     */
    public void getDeviceListInfo() {
        int isNet = com.fennovel.app.common.Functions.getNetworkState(getActivity());
        if (isNet == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
        } else {
            getCarDetailList();
        }
    }

    // 刷新设备位置标点
    private void refreshMaker(Device content) {
        // 添加车辆标点
        if (content == null || content.lat == null)
            return;
        // Draws one marker for a device and records its converted position on the device. Devices
        // with no coordinates or status "-1" are skipped. The stored latLng is what
        // setMarkerCenter, the address lookup and the fence screen read.
        if (content.lat.length() == 0 || content.lng.length() == 0)
            return;
        if (content.status.equals("-1")) // 未激活的不显示
            return;
        // The device's lat/lng strings are parsed, then converted with gpsConversion before use on
        // this map.
        MyLatLng latLng = new MyLatLng(content.latitudeAsDouble(), content.longitudeAsDouble());
        latLng = latLng.gpsConversion(latLng);
        content.latLng = latLng;
        content.icon = content.icon;
        content.status = content.status;
        // mPoints holds every drawn marker position until the next list refresh clears it.
        mPoints.add(latLng);
        String vehicleinfodetail = null;
        if (content.vehicleName != null) {
            vehicleinfodetail = content.vehicleName;
        } else {
            vehicleinfodetail = content.imei;
        }

        MarkerView markerView = new MarkerView(getActivity());
        String iconState = "";
        // Status "0" gives a grey offline label, "1" a red static label, and any other value green
        // with the moving icon.
        if (content.status.equalsIgnoreCase("0")) {
            markerView.setMarkerContent(vehicleinfodetail, R.drawable.common_grey_999999_radius_10, R.color.c_white);
            iconState = "offline";
        } else if (content.status.equalsIgnoreCase("1")) { // 静止状态
            markerView.setMarkerContent(vehicleinfodetail, R.drawable.common_red_radius_10, R.color.c_white);
            iconState = "static";
        } else { // 行驶状态
            markerView.setMarkerContent(vehicleinfodetail, R.drawable.common_green_radius_10, R.color.c_white);
            iconState = "online";
        }
        markerView.setIcon(getIconRes(iconState));
        markerView.setDegree(content.getDirection());
        MyBitmapDescriptor bm = new MyBitmapDescriptor(markerView);
        MyMarkerOptions options = new MyMarkerOptions().position(latLng).icon(bm);
        // The IMEI in the marker extra is how onMarkerClick maps a tapped marker back to its
        // device.
        MyMarker marker = mMap.addMarker(options);
        if (marker != null) {
            Bundle bundle = new Bundle();
            bundle.putString("marker", content.imei);
            marker.setExtraInfo(bundle);
            content.marker = marker;
        }
    }

    /**
     * Builds an icon URL from ICON_HOST, "new_", the device icon (or "other" when empty), the
     * status and a size suffix chosen by screen width. Example: empty icon, status "static", width
     * 720 gives ICON_HOST + "new_other_static_2.png"; widths above 720 use "_3.png".
     */
    private String getPngName(Device device, String status) {
        StringBuffer url = new StringBuffer(Constant.ICON_HOST);
        url.append("new_");
        url.append(device.icon.isEmpty() ? "other" : device.icon);
        url.append("_");
        url.append(status);
        if (GlobalData.mScreenWidth > 720) {
            url.append("_3.png");
        } else {
            url.append("_2.png");
        }
        return url.toString();
    }

    /**
     * Maps the status names used by refreshMaker to marker icons; unknown names fall back to the
     * offline icon.
     */
    private int getIconRes(String status) {
        int resid = R.drawable.icon_map_car_offline;
        switch (status) {
            case "offline":
                resid = R.drawable.icon_map_car_offline;
                break;
            case "static":
                resid = R.drawable.icon_map_car_static;
                break;
            case "online":
                resid = R.drawable.icon_map_car_move;
                break;
        }
        return resid;
    }

    @Override
    @SuppressWarnings("unused")
    @OnClick({ R.id.main_home_foot_see_addr, R.id.main_home_foot_arrow_down, R.id.main_home_foot_close, R.id.view_main_home_foot_track,
            R.id.view_main_home_foot_orbit, R.id.main_home_foot_before_car, R.id.main_home_foot_before_next, })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_home_foot_see_addr:// 查看地址
                mSearchAddr.setVisibility(View.INVISIBLE);
                // With no coordinates, shows a no-address message; with a cached locDesc, shows it
                // directly; otherwise starts a reverse-geocode lookup.
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                } else {
                    mAddress.setVisibility(View.VISIBLE);
                    if (mCurrentDevice.locDesc.isEmpty()) {
                        mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                        // Message 2 fires after 10 s with a fallback text unless onGetAddress
                        // cancels it first.
                        mHandler.sendEmptyMessageDelayed(2, 10000);
                        if (mCurrentDevice != null && (mCurrentDevice.latLng != null)) {
                            Map.getAddress(getActivity(), mCurrentDevice.latLng, this);
                        }
                    } else {
                        mAddress.setText(mCurrentDevice.locDesc);
                    }
                }
                break;
            case R.id.main_home_foot_arrow_down:// 隐藏显示底部
                // The arrow toggles between expanded and collapsed; the slide listener then syncs
                // the checkbox and animation.
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();

                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_close:// 关闭底部
                // isHidden keeps showDeviceInfo from showing the title again until a marker tap
                // resets it.
                mBottomPanel.hidePanelTitle();// 隐藏底部滑动面板标题
                isHidden = true;
                break;
            case R.id.view_main_home_foot_track:// 轨迹回放
                Bundle bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.vehicleName);
                bundle.putString("speedType", mCurrentDevice.speedType);
                bundle.putString("ActivationFlag", mCurrentDevice.activationFlag);
                bundle.putString("ExpireFlag", mCurrentDevice.expireFlag);
                // getDeviceList clears latLng and marker on the shared Device objects, so they
                // stay null until the next refreshMaker.
                bundle.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                    bundle.putSerializable("userid", GlobalData.getUser().id);
                startActivity(DeviceTrackActivity.class, bundle);
                break;
            case R.id.view_main_home_foot_orbit:// 行程查询
                bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.getVehicleName());
                bundle.putString("icon", mCurrentDevice.icon);
                bundle.putString("tripflag", mDevice.tripFlag);
                bundle.putString("isobd", mDevice.isOBDflag);
                startActivity(DeviceHistoricalTrackActvitiy.class, bundle);
                break;
            case R.id.main_home_foot_before_car:
                // Moves one step in mAllDevices when the new index is in range, then reloads
                // details; at the ends the index is unchanged and only the button state is
                // refreshed.
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                    // Both mCurrentDevice and mDevice are set before showDeviceInfo, so its
                    // device-change clearing branch does not run for these buttons.
                    if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                        mShowDevice--;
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
                    if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                        mShowDevice++;
                        mCurrentDevice = mAllDevices.get(mShowDevice);
                        mDevice = mCurrentDevice;
                        showDeviceInfo(mDevice);
                    }
                controlChangeButton();
                break;
            default:

                break;
        }
    }

    private void setNavTitle(String name) {
        getNavigation().setNavTitle(mCurrentDevice.vehicleName);
    }

    /**
     * Returns a new list holding the same Device objects as mAllDevices. Their latLng and marker
     * are nulled in place before the list is passed in a Bundle.
     */
    private Serializable getDeviceList() {
        List<Device> u = new ArrayList<>();
        if (mAllDevices.size() > 0) {
            for (Device uu : mAllDevices) {
                uu.latLng = null;
                uu.marker = null;
                u.add(uu);
            }
        }
        return (Serializable) u;
    }

    /**
     * Ignores an empty result, so the 10 s fallback from message 2 still applies. A result cancels
     * that fallback and replaces the link with the address.
     */
    @Override
    public void onGetAddress(String result, String data) {
        if (!result.isEmpty()) {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility(View.GONE);
            mAddress.setText(result);
        }
    }

    /**
     * Keeps the arrow checkbox in step with a panel that was dragged; the change then runs
     * onCheckedChanged's animation swap.
     */
    @Override
    public void onSilideBottomPanel(boolean isUpPanel) {
        mFootArrowDownUp.setChecked(isUpPanel);
    }

    /**
     * Retry from the loading view repeats only the detail request for the selected device.
     */
    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    /**
     * Stores the user's own position with its address in GlobalData, where onMapReady and the
     * locate button read it.
     */
    @Override
    public void onLocationResult(MyLatLng latlng, String address) {
        GlobalData.setLatLng(latlng);
        GlobalData.getLatLng().address = address;
    }

    /**
     * Starts the up-arrow animation and lifts the map controls above the panel title. If the title
     * leaves less room than the controls need, bottom padding becomes mapHeight minus that height.
     * Example: map 1200, controls 900, title 400 gives 800 < 900, so padding 300. With a 200 px
     * title, 1000 >= 900, so padding 220.
     */
    @Override
    public void onSlidBottomPanelTitleShow(int hegiht) {// 展示底部面板的标题
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
        animationDrawable.start();
        int totalMapSettingChildViewHeight = mMapControlView.getChildViewTotalHeight();
        int mapHeight = mMapControlView.getMeasuredHeight();
        int remaining = mapHeight - totalMapSettingChildViewHeight;
        //剩余地图比总高度小，即panel覆盖设置按钮
        if (mapHeight - hegiht < totalMapSettingChildViewHeight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, remaining);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, hegiht + 20);
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide() { // 隐藏底部面板的标题
        // While a panorama occupies the top, the top padding keeps the controls below a third of
        // the height.
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mMapControlView.getMeasuredHeight() / 3 + MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        }
    }

    /**
     * The arrow swaps between down and up animations. The panorama switch toggles the panorama
     * view between full screen and its normal height, hiding or restoring the panel title and
     * controls to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.main_home_foot_arrow_down:
                if (isChecked) {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
                    animationDrawable.start();
                } else {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
                    animationDrawable.start();
                }
                break;
            case R.id.panorama_full_screen_switch:
                isPanoramaFullScreen = isChecked;
                if (isChecked) {
                    // LinearLayout params are used, so the panorama view's parent must be a
                    // LinearLayout.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(layoutParams);
                    mBottomPanel.hidePanelTitle();

                    mMapControlView.setVisibility(View.GONE);
                } else {
                    // The normal height is the top padding added to the controls beyond the
                    // default, so the panorama fills exactly the space above them.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMapControlView.getPaddingTop() - MapControlView.DEFAULTPADDINGTOP);
                    mPanoramaView.setLayoutParams(layoutParams);
                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void initNavigationBar() {
    }

    @Override
    public void onCustomMarkerClick(String marker) {
    }

    @Override
    public void onDescriptionLoadEnd(String description) {
    }

    @Override
    public void onMessage(String message, int status) {
    }

    @Override
    public void onMoveEnd() {
    }

    @Override
    public void onMoveStart() {
    }

    /**
     * Panorama callbacks only post to mPanoramaHandler, which applies their effects on the UI
     * thread.
     */
    @Override
    public void onLoadPanoramaBegin() {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onLoadPanoramaEnd(String arg0) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);// 加载结束
    }

    @Override
    public void onLoadPanoramaError(String arg0) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);// 加载失败
    }

    /**
     * Sets the control padding for four cases: panel up or down, title shown or not. When up with
     * a title, it keeps the top third clear and fits the controls above the panel. Example: map
     * 1500 (h 500), panel 300, controls 600 gives 1000-300-600 = 100 >= 0, so bottom padding 300.
     * With controls 800 the sum is -100, so bottom padding 1000-800 = 200.
     */
    private void rePaddingMapControlView(boolean isupPanel) {
        // Once the countdown has set isRefreshing, no padding is changed here.
        if (isRefreshing)
            return;
        int totalMapSettingChildViewHeight = mMapControlView.getChildViewTotalHeight();
        int mapHeight = mMapControlView.getMeasuredHeight();
        int panelHeight = mBottomPanel.getPanelHeight();
        if (isupPanel) {// 判断底部面板是否升起
            if (mBottomPanel.isPanelTitleShowing()) {
                int h = mapHeight / 3;
                if ((2 * h - panelHeight - totalMapSettingChildViewHeight) >= 0) {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, h + MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, panelHeight);
                } else {// 剩余地图比总高度小，即隐藏部分设置按钮
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, h + MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, 2 * h - totalMapSettingChildViewHeight);
                }
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mapHeight / 3 + MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
            }
        } else {
            if (mBottomPanel.isPanelTitleShowing()) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, panelHeight);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
            }

        }
    }

    // 全景图加载状态处理
    @SuppressLint("HandlerLeak")
    Handler mPanoramaHandler = new Handler() {
        // Only a load error changes the UI: it unchecks the panorama control, closes the progress
        // dialog, hides the panorama view, and shows a toast only while the fragment is in the
        // foreground.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_BEGIN://加载
                    break;
                case PANORAMA_END:// 加载结束
                    isErroPanoramaOpen = false;
                    break;
                case PANORAMA_ERRO:// 加载失败
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    mPanoramaView.setVisibility(View.GONE);
                    if (!isPause)
                        showToast(mLanguageUtil.getString("no_fullview"));

                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Set by a panorama load error and cleared by a successful load.
     */
    private boolean isErroPanoramaOpen = false;
    private boolean mIsShowPanoramaing = false;
    private String shareUrl;
    private List<View> mPagerList;// gridView的数组
    /**
     * Each grid page holds at most this many items, which also scales positions in the click
     * handler.
     */
    private int pageSize = 8;// 每页显示的最大的数量
    private int pageCount;// 总的页数
    /**
     * Index of the page shown; used by the grid click offset and the dot indicator.
     */
    private int curIndex = 0;// 头标总记录

    /**
     * Requests a share description for the selected device, valid for mValidhour hours.
     */
    @Override
    public void onConfirmShare() {
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, mValidhour + "");
    }

    /**
     * Shares shareUrl as plain text through the system chooser; FLAG_ACTIVITY_NEW_TASK is set on
     * the share intent.
     */
    @Override
    public void onSystemShare() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));//选择界面标题
        shareIntent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);//具体的分享内容
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, mLanguageUtil.getString("my_share")));
    }

    /**
     * Maps the share platform to a handler code, so toasts are shown on the UI thread; platforms
     * not listed here produce no message.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * The error message text is attached to the message, but the handler shows a fixed failure
     * toast.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        msg.obj = t.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        handler.sendEmptyMessage(5);
    }

    /**
     * Share result codes: 2, 3 and 4 show success toasts; 6 a failure toast; 1, 5 and unknown
     * codes show nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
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
                case 1:
                case 5:
                    break;
            }
        }
    };

    /**
     * Request 2 carries the share-validity dialog choice. Positions 0 to 4 map to 1, 3, 6, 12 and
     * 24 hours; a missing extra reads as 0, giving 1 hour, and any other position keeps the
     * current value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (data == null) {
                    return;
                } else {
                    try {
                        switch (data.getIntExtra("dialogPosition", 0)) {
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
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Back-key events go on to the base implementation with no extra handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 手机的返回键事件
            event.getAction();
        }
        return super.onKeyDown(keyCode, event);
    }
    // 初始化页面菜单
    private void initBottomSlideMenu(List<HashMap<String, Object>> datas) {
        //刷新先清空现有数据否则每次切换都加一份
        mPager.removeAllViews();
        // The pager's views are removed and curIndex returns to 0, so each rebuild starts on the
        // first page.
        curIndex = 0;
        inflater = LayoutInflater.from(getActivity());
        // 总的页数 = 总的数量/每页显示的数量
        pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);
        mPagerList = new ArrayList<View>();

        for (int i = 0; i < pageCount; i++) {
            final GridView gv = (GridView) inflater.inflate(R.layout.bottom_menu_gridview, mPager, false);
            // The adapter receives the page number and page size and shows its page's share of the
            // list.
            gv.setAdapter(new HomeMenuViewPagerGridAdapter(datas, getActivity(), gv, i, pageSize));
            mPagerList.add(gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    // Converts a page-local position to a list index. Item 2 on page 1 is 2 + 1 *
                    // 8 = 10.
                    int position = position2 + curIndex * pageSize;
                    dealWithOnItemClick(position);
                }
            });
        }

        // With one page any leftover dots are removed; with more, setOvalLayout builds one per
        // page.
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        // 总的页数大于1时设置小圆点
        if (pageCount > 1) {
            setOvalLayout();
        } else {
            // 只有一页时不显示小圆点
            if (mLlDot.getChildCount() > 0) mLlDot.removeAllViews();
        }

    }

    /**
     * 设置首页bottom menu每页到点击事件——改为gridview
     */
    private void dealWithOnItemClick(int position) {
        // Returns when the selection index is outside the device list.
        if (mAllDevices.size() <= mShowDevice) {
            return;
        }
        // The local mCurrentDevice is taken from mAllDevices at mShowDevice and hides the field of
        // the same name in this method.
        Device mCurrentDevice = mAllDevices.get(mShowDevice);
        Bundle bundle = new Bundle();
        // Dispatches on the localized label, so every label in mMenuName must be distinct.
        final String text = (String) mDatas.get(position).get("text");
        if (text.equals(mLanguageUtil.getString("common_commond"))) {// 指令
            // Test accounts are refused commands. So is a device that is activated ("1") but
            // expired ("0"), judged by the last detail reply in mDeviceDetail.
            if (com.fennovel.app.common.Functions.isTasteAccount(getActivity())) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));// 该账号没有权限使用此功能
                return;
            } else {
                if (mDeviceDetail.activationFlag.equalsIgnoreCase("1") && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                    showToast(mLanguageUtil.getString("device_expired"));// 该设备已到期
                    return;
                }
            }
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            startActivity(CommandActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_alarm"))) {// 报警
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_fence"))) {// 围栏
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            // latLng is filled by refreshMaker and nulled by getDeviceList.
            bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceManagerActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_navagation"))) {// 导航

            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_info"))) {// 车辆信息
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(VehicleDetailActivity.class, bundle);

        } else if (text.equals(mLanguageUtil.getString("common_redio"))) {
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);
            startActivity(DeviceRecordActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_controller"))) {
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.getVehicleName());
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("isobd", mDeviceDetail.isOBDflag);
            if (mCurrentDevice.latLng != null)
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                bundle.putSerializable("userid", GlobalData.getUser().id);
            bundle.putSerializable("arraylist", getDeviceList());
            startActivity(DeviceControlActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_share"))) {
            // Only resets the validity to 1 hour; the share request itself is sent by
            // onConfirmShare.
            mValidhour = 1;
        } else if (text.equals(mLanguageUtil.getString("common_vehicle_condition"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.getVehicleName());
            startActivity(DeviceConditionActivity.class, bundle);
        }
        else if (text.equals(mLanguageUtil.getString("home_menu_remote_control"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putBoolean("rvcFlag", mDeviceDetail.rvcFlag);
            bundle.putBoolean("photoFlag", mDeviceDetail.photoFlag);
            bundle.putBoolean("cameraFlag", mDeviceDetail.cameraFlag);
            bundle.putBoolean("videoFlag", mDeviceDetail.videoFlag);
            LogUtil.d("csy===远程监控" + "rvcFlag:" + mDeviceDetail.rvcFlag + "=photoFlag:"
                    + mDeviceDetail.photoFlag + "==Camera flag:" + mDeviceDetail.cameraFlag + "==V:" + mDeviceDetail.videoFlag);
            startActivity(RemoteControlActivity.class, bundle);
            startActivity(RemoteControlActivity.class, bundle);
        }

    }

    /**
     * Draws one dot per page and selects the first. On each page change it deselects the dot at
     * curIndex, selects the new one and updates curIndex, which the grid click offset also reads.
     */
    public void setOvalLayout() {
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            // Dots are inflated with the inflater set in initBottomSlideMenu, so this must run
            // after it.
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }
        // 默认显示第一页
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);
        // 设置ViewPager的滑动监听
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //arg0表示的是哪一页
            @Override
            public void onPageSelected(int arg0) {
                // 取消圆点选中
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_normal);
                // 圆点选中
                mLlDot.getChildAt(arg0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                // 覆盖curIndex变量
                curIndex = arg0;
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

}
