/*
 * Shows one tracked device at a time on a map, with a sliding bottom panel of its status, a paged
 * grid of feature shortcuts, an optional street panorama and share actions. Startup requests the
 * device list through mSProxy, and replies return on EventBus to onEventMainThread, which stores
 * the list and current device in SharedPre and then calls switchDevice. switchDevice posts message
 * 0 to mHandler, which requests "GetLocation"; that reply draws the marker (refreshMaker), updates
 * the panel (showDeviceInfo) and may request "GetCarDetail", whose reply fills the panel through
 * setBottomText. onResume posts message 1, which requests a location at once and starts a
 * one-second Timer countdown that re-posts message 1 about every 15 seconds until onPause cancels
 * it. The previous/next buttons, marker taps, the menu grid and the share callbacks all read and
 * change the same mCurrentDevice, mDevice, mShowDevice and mDeviceDetail state.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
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

/**
 * 车辆详细信息页面的fragment
 */
public class DeviceLocationFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener, OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener,
        LoadingView.onNetworkRetryListener, OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner, CompoundButton.OnCheckedChangeListener,
        OnPanoramaReadyCallback, ShareHelper.ShareConfirmListener, ShareHelper.SharePlatformActionListener {
    /**
     * 开始加载全景图
     */
    private static final int PANORAMA_BEGIN = 10;
    /**
     * 加载全景图的描述信息 Success
     */
    private static final int PANORAMA_END = 11;
    /**
     * mHandler message code for recomputing mShowDevice from mDevice's imei; it does not collide
     * with the handler's other codes 0, 1 and 2.
     */
    private static final int HAVE_NEXT_OR_LAST_VEHICLE = 0x03;
    /**
     * 加载全景图失败
     */
    private static final int PANORAMA_ERRO = 12;

    /**
     * Underlined tap target that starts an address lookup; onClick hides it and onGetAddress
     * removes it once a non-empty address arrives.
     */
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;                                                                                    // 设备地址
    /**
     * Assigned in initBottomSlideMenu and reused by setOvalLayout, so the dots can only be built
     * after the menu has been built.
     */
    private LayoutInflater inflater;
    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;                                                                                                // 放置viewpager的dot
    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;                                                                                                // 充电图标
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;                                                                                            // 车辆名称
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;                                                                                            // 车辆状态
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;                                                                                            // 定位方式
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;                                                                                            // gps速度
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;                                                                                            // 定位数量
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;                                                                                            // 定位时间
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;                                                                                                    // 设备地址
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;                                                                                            // 设备通信时间
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;                                                                                            // 设备静止时间
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;                                                                                                    // ACC状态
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;                                                                                                // 电量
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;                                                                                                // 底部滑动panel
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;                                                                                            // 底部panel向下的箭头
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;

    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;                                                                                            // 底部panel的下层放回功能按钮
    public View mMapView;                                                                                                            // 地图view
    /**
     * Created in onActivityCreated; its lifecycle is forwarded from onResume, onPause and
     * onDestroy, so none of those may run before it exists.
     */
    private Map mMap;                                                                                                                // 地图
    /**
     * Accuracy circle drawn only for LBS fixes of devices whose status is not "0"; setBottomText
     * removes the previous one before it may draw a new one.
     */
    private MyCircleOverlay mCircleOverlay;
    private MarkerView mMarkerView;

    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;

    /**
     * Holds the single converted coordinate of the current marker; refreshMaker clears it and adds
     * to it on every redraw.
     */
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    /**
     * Device list parsed from the "all_device" preference in getDevice; its order defines which
     * device counts as previous and next.
     */
    private List<Device> mAllDevices = new ArrayList<>();
    /**
     * Single Timer shared by every countdown task; only onDestroy cancels the Timer itself, while
     * onPause and the countdown cancel individual tasks.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTask;
    /**
     * Set by onPause and onDestroy; while true, onEventMainThread ignores location, detail and
     * share events, and a panorama error shows no toast.
     */
    private boolean isPause = false;
    /**
     * Set when the user closes the panel; showDeviceInfo then re-requests the detail instead of
     * showing the panel title.
     */
    private boolean isHidden = false;
    /**
     * One-shot flag from a marker tap; showDeviceInfo clears it and skips the loading view for
     * that one call.
     */
    private boolean isMarkerClick = false;
    /**
     * Index of mCurrentDevice in mAllDevices; controlChangeButton enables or greys the
     * previous/next buttons from it.
     */
    private int mShowDevice = 0;
    /**
     * Countdown in timer ticks: each one-second tick decrements it, and when it is at or below
     * zero the task cancels itself, resets to 15 and posts message 1, so refreshes come roughly
     * every 15 seconds.
     */
    private int mInterval = 15;
    /**
     * Menu items per grid page; for example 10 items give Math.ceil(10 / 8.0) = 2 pages in
     * initBottomSlideMenu.
     */
    private int pageSize = 8;// 每页显示的个数
    private int pageCount;// 总页数
    /**
     * Page shown in the menu pager; initBottomSlideMenu resets it to 0, and both the item-index
     * arithmetic and the dot highlighting use it.
     */
    private int curIndex = 0;// 当前页的位置
    private String isRemoteControlflag = "";
    /**
     * Visible menu entries, each a map with "icon" and "text"; rebuilt by initDatas and indexed by
     * dealWithOnItemClick.
     */
    private List<HashMap<String, Object>> mDatas;
    /**
     * Menu labels in a fixed order whose indices line up with C.MenuIcon; initDatas excludes
     * entries by these indices, and dealWithOnItemClick matches taps against the same strings.
     */
    private final String[] mMenuName = {mLanguageUtil.getString("common_commond"),
            mLanguageUtil.getString("common_navagation"), mLanguageUtil.getString("common_fence"),
            mLanguageUtil.getString("common_alarm"), mLanguageUtil.getString("common_info"),
            mLanguageUtil.getString("common_redio"), mLanguageUtil.getString("common_controller"),
            mLanguageUtil.getString("common_share"), mLanguageUtil.getString("common_vehicle_condition"),
            mLanguageUtil.getString("home_menu_remote_control")
    };
    /**
     * Mirrors the full-screen panorama switch; while it is true, showDeviceInfo does not bring the
     * panel title back.
     */
    private boolean isPanoramaFullScreen = false;// 是否全屏显示全景
    private List<View> mPagerList;

    /**
     * Last detail from "GetCarDetail"; it starts empty, and the menu actions read its activation,
     * expiry and capability flags.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    private String mImei;
    /**
     * Device currently shown; refreshMaker writes its position, icon and status into it from each
     * location reply.
     */
    private Device mCurrentDevice;
    /**
     * Device shown before the last switch (or the stored one after getDevice); showDeviceInfo
     * compares imeis with it to decide whether to clear stale fields, and message
     * HAVE_NEXT_OR_LAST_VEHICLE looks up its index.
     */
    private Device mDevice;
    /**
     * Latest "GetLocation" payload; null until the first successful reply, and opening the
     * panorama is refused while it is null.
     */
    private DeviceLocation mDeviceLocation;

    private SharedPre mSp;

    /**
     * Ciphertext returned by "GetDeviceinfoDes", appended to the share link built into shareUrl.
     */
    private String des = "";
    private String shareUrl;
    /**
     * Set when the timer refresh fires and cleared by the panorama open and close callbacks;
     * rePaddingMapControlView does nothing while it is true.
     */
    private boolean isRefreshing;
    /**
     * Loaded from the saved panorama preference; when true, the first location reply opens the
     * panorama once and then clears it.
     */
    private boolean isFirstShowPanorama;

    // 电源状态
    @ViewInject(R.id.main_home_foot_power_state1)
    TextView main_home_foot_power_state1;
    // 电源状态
    @ViewInject(R.id.main_home_foot_power_state2)
    TextView main_home_foot_power_state2;

    /**
     * Sets a white status bar that picks dark or light icons automatically and leaves the
     * navigation bar alone.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).barColor(R.color.c_white).autoStatusBarDarkModeEnable(true).fitsSystemWindows(true)
                .autoNavigationBarDarkModeEnable(false).navigationBarEnable(false).init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_location, null);
        // Registration here pairs with the unregister in onDestroy; onEventMainThread receives
        // every request result while the fragment is alive.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the chain: the list reply leads to switchDevice, which triggers the first
        // location request.
        getCarDetailList();
        mSp = SharedPre.getInstance(getContext());
        // Remembers whether the user last left the panorama open, as saved by the open and close
        // callbacks below.
        isFirstShowPanorama = mSp.getSingleShowpanorama();
        mMap = new Map();
        // The map must exist and have its callbacks set before initView, because the callbacks
        // installed there call mMap.
        mMapView = mMap.getMap(getActivity(), findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mMap.initPanorama(getActivity(), mPanoramaView, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);
        initView();
    }

    /**
     * Picks the device to show: the stored "cur_device" JSON first, overridden by a "device" extra
     * on the launching intent, then reloads the whole list from "all_device".
     */
    private void getDevice() {
        mDevice = GsonUtil.GsonToBean(mSp.getString("cur_device", ""), Device.class);
        if (getActivity().getIntent().hasExtra("device")) {
            mDevice = (Device) getActivity().getIntent().getSerializableExtra("device");
        }
        // Both fields start as the same object; they diverge only when the previous/next buttons
        // move mCurrentDevice.
        mCurrentDevice = mDevice;
        String devices = mSp.getString("all_device", "");//从本地读取到末相关数据，--》json
        Type type = new TypeToken<List<Device>>() {
        }.getType();
        mAllDevices = new Gson().fromJson(devices, type);
    }

    private void initView() {
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        // Draws the link text underlined and anti-aliased in the address colour so it reads as
        // tappable.
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSearchAddr.getPaint().setAntiAlias(true);
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(getString(R.string.main_device_detail_search_addr));
        mMarkerView = new MarkerView(getActivity());
        tvTrace.setText(getString(R.string.common_trace));
        tvTrack.setText(getString(R.string.common_track));
        // The panorama toggle is offered only when MapControlView.isOreo() is false; showPanorama
        // returns early under the same check.
        if (!MapControlView.isOreo()) {
            mMapControlView.getPanoramaControl().setVisibility(View.VISIBLE);
        }

        // Opening is refused (toggle unchecked) until a location has arrived; with no network the
        // flag is set but nothing is shown, and the saved preference makes the panorama reopen on
        // the next start.
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {
            @Override
            public void openPanorama() {
                if (mDeviceLocation == null) {
                    mMapControlView.getPanoramaControl().setChecked(false);
                    return;
                }
                isRefreshing = false;
                mIsShowPanoramaing = true;
                if (Functions.getNetworkState(getContext()) == 0) {
                    return;
                }
                showPanorama(true);

                mSp.setSingleShowpanorama(true);

            }

            @Override
            public void closePanorama() {
                isRefreshing = false;
                mIsShowPanoramaing = false;
                showPanorama(false);
                rePaddingMapControlView(false);

                mSp.setSingleShowpanorama(false);

            }
        });
        // Each tap alternates by parity: count 0 centres on the phone's stored location, count 1
        // on the device (or the phone when the device has no coordinate), count 2 on the phone
        // again.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {

            @Override
            public void location() {
                // 交替定位到手机位置和车辆位置
                if (locationClickCount % 2 == 0) {
                    mMap.location(GlobalData.getLatLng());
                } else {
                    if (mCurrentDevice.getMyLatLng() != null) {
                        setMarkerCenter(mCurrentDevice.latLng);
                    } else {
                        setMarkerCenter(GlobalData.getLatLng());
                    }
                }
                locationClickCount++;
            }
        });
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
        screenSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 是否显示全景图
     *
     * @param isShow
     */
    private void showPanorama(boolean isShow) {
        if (MapControlView.isOreo())
            return;

        if (isShow) {
            // Converts the raw device fix with gpsConversion before asking whether a panorama
            // exists there; the converted point is then used for both the check and the display.
            MyLatLng coord = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
            MyLatLng latLng = coord;
            latLng = coord.gpsConversion(coord);
            // With imagery, the panorama view is shown and the control view is re-padded to leave
            // room for it; without imagery, everything reverts to closed and a toast says none is
            // available.
            if (mMap.isHavePanorama(latLng)) {
                mMapControlView.getPanoramaControl().setChecked(true);
                mPanoramaView.setVisibility(View.VISIBLE);
                mMap.showPanoramaView();
                mMap.showPanorama(latLng.longitude, latLng.latitude);
                mIsShowPanoramaing = true;
                rePaddingMapControlView(true);
            } else {
                mPanoramaView.setVisibility(View.GONE);
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                showToast(mLanguageUtil.getString("no_fullview"));
            }
        } else {
            mPanoramaView.setVisibility(View.GONE);
            mMapControlView.getPanoramaControl().setChecked(false);
            mIsShowPanoramaing = false;
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setHiddenSysLeftButton();
    }

    @Override
    public void onMapReady() {
        // The control view gets the map and the zoom buttons are hidden only when the map object
        // is present.
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.setOnLocationListener(this);

        // Centres first on the device's own coordinate when it has one, otherwise on the phone
        // location stored in GlobalData.
        if (mCurrentDevice != null && mCurrentDevice.getMyLatLng() != null) {
            mMap.location(mCurrentDevice.getMyLatLng());
        } else {
            mMap.location(GlobalData.getLatLng());
        }
        mMap.setIsShowPhone(true);
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        mMap.myLocation();
        // Message 0 sends the first "GetLocation" request for the current device.
        mHandler.sendEmptyMessage(0);
        // Only a tap on the current device's marker does anything, and only when the panel title
        // is hidden: it finds the device's index, sets the one-shot flags and reshows the panel;
        // markers tagged "1" are ignored and every path returns false.
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker marker) {
                Bundle b = marker.getExtraInfo();
                String clickImei = b.getString("marker");

                if (clickImei != null && clickImei.equals("1")) {
                    return false;
                }
                if (null != mCurrentDevice && clickImei != null && clickImei.equalsIgnoreCase(mCurrentDevice.imei)) {
                    if (mBottomPanel.isPanelTitleShowing()) {
                        return false;
                    }
                    for (int j = 0; j < mAllDevices.size(); j++) {
                        Device d = mAllDevices.get(j);

                        if (clickImei != null && d.imei.equals(clickImei)) {
                            mShowDevice = j;
                            isHidden = false;
                            isMarkerClick = true;
                            controlChangeButton();
                            showDeviceInfo(mCurrentDevice);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 点击车辆信息的上一辆，下一辆按钮，进行以下信息的变更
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
     * 显示底部滑动panel
     *
     * @param currentDevice：用户选中的车辆
     */
    private void showDeviceInfo(Device currentDevice) {
        // Without a marker tap, the loading view covers the panel and the function area is
        // disabled until setBottomText finishes.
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
        setMarkerCenter(mCurrentDevice.latLng);
        mDeviceNameTV.setText(new StringBuilder().append("")
                .append(TextUtils.isEmpty(currentDevice.vehicleName) ? currentDevice.imei : currentDevice.vehicleName)
                .toString());
        // Resets to the collapsed defaults: status and idle time stay hidden until
        // refreshDeviceStatus runs, and the address reverts to the tappable link.
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);
        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);
        // Without a usable fix, or after the user hid the panel, the method fetches the detail and
        // stops without showing the title; the detail reply then fills the panel.
        if (isHidden || mDeviceLocation == null || mDeviceLocation.lat == null
                || mDeviceLocation.lat.length() == 0 || mDeviceLocation.lng.length() == 0) {
            // After a switch to another device the previous device's readings are blanked and the
            // paging counters reset, so stale values never show under the new name.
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
            // With no network the loading view shows its error, and its retry listener re-requests
            // the detail.
            if (Functions.getNetworkState(getActivity()) == 0) {
                mLoadingView.showNetworkError();
                return;
            }
            mSProxy.Method("GetCarDetail", currentDevice.imei);
            return;
        }
        if (!isPanoramaFullScreen) {
            mBottomPanel.showPanelTitle();
        }
    }

    /**
     * Precedence: an activationFlag of "0" shows unactivated, otherwise an expireFlag of "0" hides
     * the panel title and leaves the text empty, otherwise status "0"/"1"/"2" gives
     * offline/static/running. All four arguments must be non-null.
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String device_status, String speedType) {
        String statusTxt = "";
        if (activationFlag.equals("0")) {
            statusTxt = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else if (expireFlag.equals("0")) {
            mBottomPanel.hidePanelTitle();
        } else {
            mStaticTime.setVisibility(View.VISIBLE);
            switch (device_status) {
                case "0":
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                    mStaticTime.setVisibility(View.VISIBLE);
                    mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                    statusTxt = mLanguageUtil.getString("main_device_status_offline");
                    break;
                case "1":
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                    mStaticTime.setVisibility(View.VISIBLE);
                    mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                    statusTxt = mLanguageUtil.getString("main_device_status_static");
                    break;
                case "2":
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                    mStaticTime.setVisibility(View.GONE);
                    statusTxt = mLanguageUtil.getString("main_device_status_running");

                    break;
            }
            // A non-"0" speed type on a device that is not offline overrides the label; for
            // example status "1" with speedType "1" shows online and hides the idle time.
            if (!speedType.equalsIgnoreCase("0") && !device_status.equalsIgnoreCase("0")) {
                statusTxt = mLanguageUtil.getString("common_online");
                mStaticTime.setVisibility(View.GONE);
            }
        }
        setTextOrEmpty(mDviceStatus, statusTxt);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    // 重新设置View中心点
    private void setMarkerCenter(MyLatLng latlng) {
        MyProjection projection = mMap.getProjection();
        if (latlng != null && projection.mProjection == null) {
            MyCameraUpdate myCameraUpdate = new MyCameraUpdate();
            mMap.animateCamera(myCameraUpdate.newLatLng(latlng), 17);
        }
        if (projection.mProjection == null || latlng == null)
            return;
        Point p = projection.toScreenLocation(latlng);
        View view = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
        int tempHeight = view.getHeight();
        // A panel that has not been laid out yet reports height 0, so it is measured unconstrained
        // to get a usable height.
        if (tempHeight == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            tempHeight = view.getMeasuredHeight();
        }
        // For example, a 400px panel content and a device at screen y 900 give a camera target at
        // y 1100, so the device sits 200px above the centre.
        p.y += tempHeight / 2;
        MyLatLng l = projection.fromScreenLocation(p);
        MyCameraUpdate myCameraUpdate = new MyCameraUpdate();
        mMap.animateCamera(myCameraUpdate.newLatLng(l));
    }


    /**
     * 根据功能权限来添加它们的显示顺序
     *
     * @param i ,j,k,a,b,c:功能权限
     */
    private List<HashMap<String, Object>> initDatas(int i, int j, int k, int a, int b, int c) {
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int lp = 0; lp < C.MenuIcon.length; lp++) { // 底部的点击按钮
            if (lp != i && lp != j && lp != k && lp != a && lp != b && lp != c && lp != 0 && lp != 7) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("icon", C.MenuIcon[lp]);
                hashMap.put("text", mMenuName[lp]);
                mDatas.add(hashMap);
            }
        }
        return mDatas;
    }

    /**
     * 设置底部模型的数据
     *
     * @param device
     */
    private void setBottomText(DeviceDetail device) {
        mDeviceDetail = device;

        LogUtil.d("=======不显示远程监控");
        // Builds the shortcut grid from the fixed exclusion list; the call fills mDatas, which the
        // next line reads.
        initDatas(6, 5, 2, 8, 9, -1);
        initBottomSlideMenu(mDatas);
        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }
        // status and posType must be non-null here; a non-offline LBS fix is shown with a circle
        // around the stored device coordinate.
        if (!device.status.equals("0") && device.posType.equalsIgnoreCase("LBS")) {
            mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
        }

        refreshDeviceStatus(device.activationFlag, device.expireFlag, device.status, device.speedType);
        mLocateType.setVisibility(View.VISIBLE);
        // Only GPS fixes show the satellite count; unknown position types hide both the type and
        // the count.
        if (device.posType.equalsIgnoreCase("GPS")) {
            mGPSNumber.setVisibility(View.VISIBLE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps") + ":");
        } else if (device.posType.equalsIgnoreCase("WIFI")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
        } else if (device.posType.equalsIgnoreCase("LBS")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));
        } else if (device.posType.equalsIgnoreCase("BEACON")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
        } else {
            mLocateType.setVisibility(View.GONE);
            mGPSNumber.setVisibility(View.GONE);
        }
        // ACC is shown only when accFlag is "0"; an acc value other than "0" or "1" leaves the
        // previous text in place.
        if (device.accFlag != null && device.accFlag.equalsIgnoreCase("0")) {
            mAccstatus.setVisibility(View.VISIBLE);
            if (device.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (device.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }
        } else {
            mAccstatus.setVisibility(View.GONE);
        }
        setTextOrEmpty(mDeviceSpeed, device.getSpeed());
        // idelTiem must be non-null; an empty value clears the field, anything else is formatted
        // by Functions.getIdelTiem.
        if (device.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
        } else {
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(device.idelTiem));
        }
        // A missing or negative satellite count shows "0"; the value must otherwise parse as an
        // integer.
        if (device.gpsNum == null) {
            setTextOrEmpty(mGPSNumber, "0");
        } else {
            setTextOrEmpty(mGPSNumber,
                    Integer.valueOf(device.gpsNum) < 0 ? "0" : device.gpsNum);
        }
        setTextOrEmpty(mLocateTime, device.gpsTime);
        setTextOrEmpty(mCommunicateTime, device.hbTime);

        //充电状态
        device_detail_battery_chongdian.setVisibility(View.GONE);
        main_home_foot_power_state1.setVisibility(View.GONE);
        main_home_foot_power_state2.setVisibility(View.GONE);
        main_home_foot_power_state1.setText("");
        main_home_foot_power_state2.setText("");

        // When a charge reading exists, the integer electricity is drawn as a fraction (85 becomes
        // 0.85); below 100 a powerStatus of "1" also shows the charging icon, and at 100 only the
        // power-state text is shown.
        if (device.electQuantity != null && !"".equals(device.electQuantity)) {
            mBatteryLayout.setVisibility(View.GONE);
            int battery = device.electricity;
            mBatteryView.setPower(((float) battery) / 100);
            if (battery < 100) {
                if (device.powerStatus != null && !"".equals(device.powerStatus)) {
                    if ("1".equals(device.powerStatus)) {
                        device_detail_battery_chongdian.setVisibility(View.VISIBLE);
                        main_home_foot_power_state1.setVisibility(View.VISIBLE);
                        main_home_foot_power_state2.setVisibility(View.VISIBLE);
                        main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                        main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                    } else if ("0".equals(device.powerStatus)) {
                        main_home_foot_power_state1.setVisibility(View.VISIBLE);
                        main_home_foot_power_state2.setVisibility(View.VISIBLE);
                        main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                        main_home_foot_power_state2.setText("未接通");
                    }
                }
            } else {
                if ("1".equals(device.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                } else if ("0".equals(device.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText("未接通");
                }
            }
            mBatteryText.setText(battery + "%");
        } else {
            mBatteryLayout.setVisibility(View.GONE);
            if (device.powerStatus != null && !"".equals(device.powerStatus)) {
                if ("1".equals(device.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText(mLanguageUtil.getString("main_device_power_state_connected"));
                } else if ("0".equals(device.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(mLanguageUtil.getString("main_device_power_state") + ":");
                    main_home_foot_power_state2.setText("未接通");
                }
            }
        }

        // Clears the loading cover and re-enables the function area that showDeviceInfo disabled.
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    /**
     * 获取所有的车辆信息集合
     */
    private void getCarDetailList() {
        mSProxy.Method("GetCarDetailList");
    }

    public void setTextOrEmpty(TextView txt, String info) {
        txt.setText(info == null ? "" : info);
    }

    @Override
    public void onResume() {
        mMap.onResume();
        // Message 1 requests a location immediately and starts a new countdown task.
        mHandler.sendEmptyMessage(1);
        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        mMap.onPause();
        // Cancels the running countdown so no refresh is posted while the fragment is not visible.
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    public void onEventMainThread(final EventBusModel eventModel) {
        // Device-change and vehicle edit events only refetch the list; the list reply below then
        // reselects the device.
        if (eventModel.flag.equals("chanage_device")) {
            LogUtil.e("DeviceLocationFragment--switchDevice()");
            getCarDetailList();

        }

        // 修改车辆名称，添加车辆，删除车辆

        if (eventModel.flag.equals("modify_vehicle_name")
                || (eventModel.flag.equals("add_device_success") && eventModel.caller.equals("add_device_success"))
                || eventModel.flag.equals("remove_vehicle_success")) {

            getCarDetailList();
        }

        // Replies tagged with the "MyVehicleActivity.refreshHomeFrgData" caller are left out. On
        // success the list is saved, and each device with usageState 1 is saved as "cur_device",
        // so the last such entry wins; switchDevice runs even after a failure code, using whatever
        // is stored.
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))
                && !eventModel.caller.equals("MyVehicleActivity.refreshHomeFrgData")) {

            if (eventModel.getCode() == 0) {
                @SuppressWarnings("unchecked")
                List<Device> devices = (List<Device>) eventModel.getData().getData();
                SharedPre.getInstance(getActivity()).putString("all_device", GsonUtil.GsonString(devices));
                for (int i = 0; i < devices.size(); i++) {
                    if (1 == devices.get(i).usageState) {
                        Device device = devices.get(i);
                        //更换了当前设备存储更换后的设备
                        SharedPre.getInstance(getActivity()).putString("cur_device", GsonUtil.GsonString(device));
                    }
                }
            }

            switchDevice();
        }

        // Events from here on are dropped while paused; list updates above are still processed.
        if (isPause) {
            return;
        }
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            if (eventModel.getCode() == 0) {
                PackageModel data = eventModel.getData();
                if (data.isNullRecord == true) {
                    showToast(mLanguageUtil.getString("common_not_result"));
                    mMap.clear();
                    mBottomPanel.hidePanelTitle();
                } else {
                    // A fix moves the panorama with it when the panorama is open, or opens it once
                    // at first start; the marker and panel are then refreshed from this fix.
                    mDeviceLocation = (DeviceLocation) eventModel.getData().getData();

                    if (mMapControlView.getPanoramaControl().getVisibility() != View.VISIBLE) {
                        mMapControlView.getPanoramaControl().setEnabled(true);
                    }
                    if (isFirstShowPanorama) {
                        showPanorama(true);
                        isFirstShowPanorama = false;
                    } else if (mIsShowPanoramaing) {
                        MyLatLng coord = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
                        coord = coord.gpsConversion(coord);
                        mMap.showPanorama(coord.longitude, coord.latitude);
                    }
                    refreshMaker();
                    showDeviceInfo(mCurrentDevice);
                    // When the panel title is visible, the detail is fetched again so its readings
                    // track the new fix.
                    if (mBottomPanel.isPanelTitleShowing()) {
                        // 获取车辆详情
                        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                    }
                }
            } else {

                showToast(RetCode.getCodeMsg(getContext(), eventModel.getCode()));

                mMap.clear();
                mBottomPanel.hidePanelTitle();
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("GetCarList"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }

        /** 获取远程车辆详细信息 */
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            // 加载底部车辆界面数据
            PackageModel data = eventModel.getData();
            if (eventModel.getCode() == 0) {
                if (data.isNullRecord == false) {
                    setBottomText((DeviceDetail) data.getData());
                } else {
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }

        } else if (eventModel.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel data = eventModel.getData();
            if (eventModel.getCode() == 0) {

                // An empty ciphertext returns without touching shareUrl; otherwise the link joins
                // SHARE_API_HOST, a slash only when the host lacks a trailing one, and the share
                // path with the ciphertext.
                des = (String) data.getData();

                if (des == null || des.isEmpty()) {
                    return;
                }
                shareUrl = Constant.SHARE_API_HOST + new String(Constant.SHARE_API_HOST.endsWith("/") ? "" : "/")
                        + "track/share?ciphertext=" + des;
            } else {
                showToast(RetCode.getCodeMsg(getContext(), data.code));
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(getContext(), eventModel.getCode()));

        }
    }

    /**
     * Reloads the device selection from preferences, queues the index lookup and a location
     * request, and updates the title and buttons; the handler messages run after this method
     * returns.
     */
    private void switchDevice() {
        getDevice();
        mHandler.sendEmptyMessage(HAVE_NEXT_OR_LAST_VEHICLE);
        if (mBatteryLayout.getVisibility() == View.VISIBLE) {
            mBatteryLayout.setVisibility(View.INVISIBLE);
        }
        getNavigation().setNavTitle(mCurrentDevice.vehicleName);
        mHandler.sendEmptyMessage(0);
        controlChangeButton();
    }

    @Override
    public void onDestroy() {
        // Marks the fragment paused, unregisters from EventBus, drops pending handler messages and
        // cancels the Timer, so no late callback can reach the destroyed views.
        isPause = true;
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacksAndMessages(null);
        mPanoramaHandler.removeCallbacksAndMessages(null);
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Needs a network connection; sends "GetLocation" with the user id, the current imei and two
     * empty arguments, and onEventMainThread handles the reply.
     */
    public void getDeviceListInfo() {
        if (Functions.getNetworkState(getActivity()) == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }
        mSProxy.Method("GetLocation", GlobalData.getUser().id, mCurrentDevice.imei, "", "");
    }

    // 创建覆盖物
    private void refreshMaker() {
        mMap.clear();
        mPoints.clear();
        // A missing or empty latitude or longitude shows a toast and hides the panel title instead
        // of drawing a marker.
        if (mDeviceLocation == null || mDeviceLocation.lat == null || mDeviceLocation.lat.length() == 0
                || mDeviceLocation.lng.length() == 0) {
            showToast(mLanguageUtil.getString("main_device_no_addr"));
            mBottomPanel.hidePanelTitle();
            return;
        }
        MyLatLng coord = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
        coord = coord.gpsConversion(coord);

        // Writes the converted fix into the current device so that centring, the fence screen and
        // the address lookup use the same point.
        mCurrentDevice.latLng = coord;
        mCurrentDevice.icon = mDeviceLocation.icon;
        mCurrentDevice.status = mDeviceLocation.status;
        mPoints.add(coord);
        String title = null;
        // The marker title falls back to the imei only when vehicleName is null.
        if (mCurrentDevice.vehicleName != null) {
            title = mCurrentDevice.vehicleName;
        } else {
            title = mCurrentDevice.imei; // if there is still null, so then use
            // Imei
        }
        MarkerView mark = new MarkerView(getActivity());

        String status = "";
        // status "0" gives the offline style, "1" the static style, and any other value the online
        // style; the chosen word also selects the icon image.
        if (mCurrentDevice.status.equalsIgnoreCase("0")) {
            mark.setIcon(MarkerView.mOffineDevice);
            mark.setMarkerContent(title, R.drawable.device_home_mark_bg_offline, R.color.common_color_919191);
            status = "offline";
        } else {
            if (mCurrentDevice.status.equalsIgnoreCase("1")) {
                mark.setIcon(MarkerView.mStaticDevice);
                mark.setMarkerContent(title, R.drawable.device_home_mark_bg_static, R.color.common_color_ff4151);
                status = "static";
            } else {
                mark.setIcon(MarkerView.mOnlineDevice);
                mark.setMarkerContent(title, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
                status = "online";
            }
        }
        // Replaces the built-in icon set above with the remote image URL built by getPngName.
        mark.setIcon(getPngName(mCurrentDevice, status));
        mark.setDegree(mDeviceLocation.getDirection());
        MyBitmapDescriptor bmpDesc = new MyBitmapDescriptor(mark);
        MyMarkerOptions options = new MyMarkerOptions().position(coord).icon(bmpDesc);
        MyMarker myMarker = mMap.addMarker(options);
        // The "marker" extra carries the imei, which the click listener in onMapReady compares
        // with the current device.
        if (myMarker != null) {
            Bundle b = new Bundle();
            b.putString("marker", mCurrentDevice.imei);
            myMarker.setExtraInfo(b);
            mCurrentDevice.marker = myMarker;
        }
    }

    /**
     * 用图片显示覆盖物
     *
     * @param device（即覆盖物，在首页代表车辆）
     * @param status,图片名称有些需要设备（离线，在线等）
     * @return 覆盖物标识(url),用于获取对应覆盖物图片的url
     */
    private String getPngName(Device device, String status) {
        StringBuffer buffer = new StringBuffer(Constant.ICON_HOST);
        buffer.append("new_");
        buffer.append(device.icon.isEmpty() ? "other" : device.icon);
        buffer.append("_");
        buffer.append(status);
        if (GlobalData.mScreenWidth > 720) {
            buffer.append("_3.png");
        } else {
            buffer.append("_2.png");
        }
        return buffer.toString();
    }

    /**
     * Handles taps on the bound footer views by id; each case reads the current device, so
     * mCurrentDevice must be set first.
     */
    @OnClick({2131298627, 2131298630, 2131298628, 2131298644, 2131298651, 2131300375, 2131300374, 2131298629})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // 跟踪轨迹
            case R.id.view_main_home_foot_track:
                Bundle args = new Bundle();
                args.putString("imei", mCurrentDevice.imei);
                args.putString("devicename", mCurrentDevice.vehicleName);
                args.putString("speedType", mCurrentDevice.speedType);
                args.putString("ActivationFlag", mCurrentDevice.activationFlag);
                args.putString("ExpireFlag", mCurrentDevice.expireFlag);
                // getDeviceList clears latLng and marker on the shared device objects before
                // handing them to the next screen.
                args.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    args.putSerializable("userid", GlobalData.getUser().id);

                }
                startActivity(DeviceTrackActivity.class, args);

                break;

            // 历史轨迹
            case R.id.view_main_home_foot_orbit:
                args = new Bundle();
                args.putString("imei", mCurrentDevice.imei);
                args.putString("devicename", mCurrentDevice.getVehicleName());
                args.putString("icon", mCurrentDevice.icon);
                args.putString("tripflag", mCurrentDevice.tripFlag);
                args.putString("isobd", mCurrentDevice.isOBDflag);
                startActivity(DeviceHistoricalTrackActvitiy.class, args);
                break;

            // 展开详细信息
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            // 上一辆
            case R.id.main_home_foot_before_car:
                // Moving back is guarded by the index bounds; mDevice keeps the outgoing device so
                // showDeviceInfo sees the change, and message 0 loads the new device's location.
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                if ((mShowDevice - 1 >= 0) && (mShowDevice - 1 < mAllDevices.size())) {// 上一辆：判断是否有上一辆
                    mShowDevice--;
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);//更换车辆
                    getNavigation().setNavTitle(mCurrentDevice.vehicleName);
                    mHandler.sendEmptyMessage(0);
                }
                controlChangeButton();
                break;
            // 下一辆
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                // Moving forward mirrors the previous-device case; at the last index nothing
                // changes except the button state refresh.
                if ((mShowDevice + 1 >= 0) && (mShowDevice + 1 < mAllDevices.size())) {// 下一辆：判断是否有下一辆
                    mShowDevice++;
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    getNavigation().setNavTitle(mCurrentDevice.vehicleName);
                    mHandler.sendEmptyMessage(0);
                }
                controlChangeButton();
                break;

            // 隐藏底部
            case R.id.main_home_foot_close:
                // Also sets isHidden, so the next showDeviceInfo fetches the detail instead of
                // reopening the title.
                mBottomPanel.hidePanelTitle();
                isHidden = true;
                break;

            // 查询地址
            case R.id.main_home_foot_see_addr:
                // With no stored coordinates a no-address message is shown; with an empty locDesc
                // the map's reverse geocoder is called and message 2 is posted 10 seconds later as
                // a fallback; otherwise locDesc is shown directly.
                mSearchAddr.setVisibility(View.INVISIBLE);
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    return;
                }
                mAddress.setVisibility(View.VISIBLE);
                if (mCurrentDevice.locDesc.isEmpty()) {
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    /** 防止代理接口无返回回调 */
                    mHandler.sendEmptyMessageDelayed(2, 10000);

                    if (mCurrentDevice != null && mCurrentDevice.latLng != null) {
                        Map.getAddress(getActivity(), mCurrentDevice.latLng, this);
                    }
                } else {
                    mAddress.setText(mCurrentDevice.locDesc);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns a new list holding the same Device objects, with latLng and marker cleared so the
     * list can be passed as a Serializable extra.
     */
    private Serializable getDeviceList() {
        List<Device> list = new ArrayList<>();
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                device.latLng = null;
                device.marker = null;
                list.add(device);
            }
        }
        return (Serializable) list;
    }

    @Override
    public void onGetAddress(String address, String addressDesc) {
        // An empty address is ignored, so the 10-second message 2 will later replace the text.
        if (!address.isEmpty()) {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility(View.GONE);
            mAddress.setText(address);
        }
    }

    @Override
    public void onSilideBottomPanel(boolean isSilidetop) {
        mFootArrowDownUp.setChecked(isSilidetop);
    }

    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    /**
     * Stores the phone's latest fix and address globally; the location button and onMapReady
     * centre on it.
     */
    @Override
    public void onLocationResult(MyLatLng latLng, String address) {
        GlobalData.setLatLng(latLng);
        GlobalData.getLatLng().address = address;
    }

    /**
     * Counts taps on the location button; only its parity is used.
     */
    private int locationClickCount = 0;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Requests a location only when a current device and a logged-in user with an id
                // exist.
                case 0:// 获取当前车辆的信息
                    if (null != mCurrentDevice && GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                        getDeviceListInfo();
                    }
                    break;
                // Refreshes now and starts the next countdown; the countdown posts this same
                // message again when it expires.
                case 1:// 底部刷新
                    sendEmptyMessage(0);
                    initTask();
                    break;
                // Finds mDevice in the list by imei, ignoring case; when several entries match,
                // the last index wins.
                case HAVE_NEXT_OR_LAST_VEHICLE:// 是否有下一辆，或者上一辆
                    for (int j = 0; j < mAllDevices.size(); j++) {
                        if (mDevice.imei.equalsIgnoreCase(mAllDevices.get(j).imei))
                            mShowDevice = j;
                    }
                    break;
                case 2:// 查找地址
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates a new task on each call and runs every tick on the UI thread, so mInterval and the
     * handler are touched only there.
     */
    private void initTask() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterval <= 0) {
                            mTask.cancel();
                            mInterval = 15;
                            mHandler.sendEmptyMessage(1);
                            isRefreshing = true;
                        }
                        mInterval--;
                    }
                });
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Resets the countdown so the next initTask starts a full interval.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 15;
            mTask.cancel();
        }

    }

    /**
     * Starts the upward hint animation; unless the panorama is visible, the bottom padding is
     * capped so the controls still fit. For example, height 1200, children 900 and distance 400
     * give 800 < 900, so padding 300; distance 200 gives padding 220.
     */
    @Override
    public void onSlidBottomPanelTitleShow(int distance) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        ((AnimationDrawable) imageNotice.getDrawable()).start();
        int height = mMapControlView.getMeasuredHeight();
        int childViewHight = mMapControlView.getChildViewTotalHeight();
        int paddingBottomDistance = height - childViewHight;
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (height - distance < childViewHight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP,
                    MapControlView.DEFAULTPADDING, paddingBottomDistance);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP,
                    MapControlView.DEFAULTPADDING, distance + 20);
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide() {
        // With the panorama visible, the top padding keeps a third of the control view's height
        // clear for it.
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING,
                    MapControlView.DEFAULTPADDINGTOP + mMapControlView.getMeasuredHeight() / 3,
                    MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP,
                    MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // The arrow state picks the downward or upward hint animation.
            case R.id.main_home_foot_arrow_down:
                if (isChecked) {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
                    ((AnimationDrawable) imageNotice.getDrawable()).start();
                } else {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
                    ((AnimationDrawable) imageNotice.getDrawable()).start();
                }
                break;
            case R.id.panorama_full_screen_switch:
                isPanoramaFullScreen = isChecked;
                // Full screen makes the panorama fill its parent and hides the panel title and the
                // controls; leaving it restores the panorama's height to the band reserved in the
                // top padding, for example 400px when rePaddingMapControlView reserved a third of
                // 1200.
                if (isChecked) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(layoutParams);

                    mBottomPanel.hidePanelTitle();
                    mMapControlView.setVisibility(View.GONE);
                } else {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            mMapControlView.getPaddingTop() - MapControlView.DEFAULTPADDINGTOP);
                    mPanoramaView.setLayoutParams(layoutParams);

                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private boolean isErroPanoramaOpen = false;

    @Override
    public void onLoadPanoramaBegin() {
        // Panorama callbacks only post messages, and mPanoramaHandler applies the UI changes on
        // the thread that created the fragment.
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @SuppressLint("HandlerLeak")
    Handler mPanoramaHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_END:
                    isErroPanoramaOpen = false;
                    break;
                // A load error reverts the toggle and the panorama view and closes any progress
                // dialog; the toast is skipped while paused.
                case PANORAMA_ERRO:
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    mPanoramaView.setVisibility(View.GONE);
                    if (isPause)
                        return;
                    showToast(mLanguageUtil.getString("no_fullview"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True while the panorama is open; location replies move the panorama while it holds.
     */
    private boolean mIsShowPanoramaing = false;

    @Override
    public void onLoadPanoramaEnd(String description) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }

    @Override
    public void onLoadPanoramaError(String error) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }

    /**
     * @des :根据全景图状态改变MapControlView高度
     * @requiredParam boolean isOpenPanorama, true表示全景图已开启
     */
    private void rePaddingMapControlView(boolean isOpenPanorama) {
        if (isRefreshing)
            return;
        int totalHeight = mMapControlView.getChildViewTotalHeight();
        int height = mMapControlView.getMeasuredHeight();
        int panelHeight = mBottomPanel.getPanelHeight();
        if (isOpenPanorama) {
            if (mBottomPanel.isPanelTitleShowing()) {
                if (((height / 3) * 2) - panelHeight - totalHeight >= 0) {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING,
                            MapControlView.DEFAULTPADDINGTOP + height / 3, MapControlView.DEFAULTPADDING, panelHeight);
                } else {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING,
                            MapControlView.DEFAULTPADDINGTOP + height / 3, MapControlView.DEFAULTPADDING,
                            ((height / 3) * 2) - totalHeight);
                }
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING,
                        MapControlView.DEFAULTPADDINGTOP + height / 3, MapControlView.DEFAULTPADDING,
                        MapControlView.DEFAULTPADDINGBOTTOM);
            }

        } else {
            if (mBottomPanel.isPanelTitleShowing()) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP,
                        MapControlView.DEFAULTPADDING, panelHeight);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP,
                        MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
            }
        }
    }

    @Override
    public void onConfirmShare() {
        // Requests the share ciphertext for the current imei with the chosen validity in hours;
        // the reply builds shareUrl.
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, mValidhour + "");
    }

    @Override
    public void onSystemShare() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // 设置分享列表的标题，并且每次都显示分享列表
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
        // Uses whatever shareUrl holds at this moment, as built by the last "GetDeviceinfoDes"
        // reply.
        shareIntent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, mLanguageUtil.getString("my_share")));
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Maps the platform that reported success to a handler code so the toast is shown through
        // the handler.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Share validity in hours; the share menu item resets it to 1 and the duration dialog result
     * changes it.
     */
    private int mValidhour = 1;

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        // Code 6 carries the error text, but the handler shows only the generic share failure
        // message.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    Handler handler = new Handler() {
        @Override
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
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 2, dialog positions 0 to 4 select 1, 3, 6, 12 or 24 hours; a missing
        // extra counts as position 0, and other positions keep the current value.
        switch (requestCode) {
            case 2:
                if (data == null)
                    break;
                try {
                    int position = data.getIntExtra("dialogPosition", 0);
                    switch (position) {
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
                break;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**********************************
     * viewPager ************************************
     */

    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;

    @ViewInject(R.id.panorama_view)
    View mPanoramaView;

    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;

    /**
     * Rebuilds the pager from scratch: each page is a GridView whose adapter receives the page
     * index and page size. Dots are shown only for more than one page, and stale dots are removed
     * for a single page.
     */
    private void initBottomSlideMenu(List<HashMap<String, Object>> mDatas) {
        mPager.removeAllViews();
        curIndex = 0;
        inflater = LayoutInflater.from(getActivity());
        pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);
        mPagerList = new ArrayList<View>();
        // 每页显示8个item
        for (int i = 0; i < pageCount; i++) {
            final GridView gridview = (GridView) inflater.inflate(R.layout.bottom_menu_gridview, mPager, false);
            HomeMenuViewPagerGridAdapter gridAdapter = new HomeMenuViewPagerGridAdapter(mDatas, getActivity(),
                    gridview, i, pageSize);
            gridview.setAdapter(gridAdapter);

            mPagerList.add(gridview);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Turns the grid-local position into an mDatas index; for example position 1
                    // on page 1 gives 1 + 1 * 8 = 9.
                    int pos = position + curIndex * pageSize;
                    dealWithOnItemClick(pos);
                }
            });
        }
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        if (pageCount > 1) {
            setOvalLayout();
        } else {
            if (mLlDot.getChildCount() > 0) {
                mLlDot.removeAllViews();
            }
        }
    }

    /**
     * Dispatches by the item's label text, so labels must match mMenuName; commands are refused
     * for test accounts and for activated but expired devices, and the fence screen needs the
     * current device to have a coordinate.
     */
    private void dealWithOnItemClick(int positon) {
        String clickText = (String) mDatas.get(positon).get("text");
        Bundle args = new Bundle();
        if (clickText.equals(mLanguageUtil.getString("common_commond"))) {
            if (Functions.isTasteAccount(getActivity())) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
            } else {
                if (mDeviceDetail.activationFlag.equalsIgnoreCase("1")
                        && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                    showToast(mLanguageUtil.getString("device_expired"));
                } else {
                    args.putString("imei", mCurrentDevice.imei);
                    args.putString("icon", mCurrentDevice.icon);
                    startActivity(CommandActivity.class, args);
                }
            }
        } else if (clickText.equals(mLanguageUtil.getString("common_alarm"))) {
            args.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, args);
        } else if (clickText.equals(mLanguageUtil.getString("common_fence"))) {
            args.putString("ActivationFlag", mDeviceDetail.activationFlag);
            args.putString("ExpireFlag", mDeviceDetail.expireFlag);
            args.putString("imei", mCurrentDevice.imei);
            args.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceManagerActivity.class, args);
        } else if (clickText.equals(mLanguageUtil.getString("common_navagation"))) {
            args.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, args);
        } else if (clickText.equals(mLanguageUtil.getString("common_info"))) {
            args.putString("imei", mCurrentDevice.imei);
            startActivity(VehicleDetailActivity.class, args);
        } else if (clickText.equals(mLanguageUtil.getString("common_redio"))) {

            args.putString("mctype", mDeviceDetail.mcType);
            args.putString("isSetTime", mDeviceDetail.isSetTime);
            args.putString("imei", mCurrentDevice.imei);
            args.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);
            startActivity(DeviceRecordActivity.class, args);
        } else if (clickText.equals(mLanguageUtil.getString("common_controller"))) {
            args.putString("tripflag", mDeviceDetail.tripFlag);
            args.putString("imei", mCurrentDevice.imei);
            args.putString("icon", mCurrentDevice.icon);
            args.putString("devicename", mCurrentDevice.getVehicleName());
            args.putString("Status", mCurrentDevice.status);
            args.putString("ActivationFlag", mDeviceDetail.activationFlag);
            args.putString("ExpireFlag", mDeviceDetail.expireFlag);
            args.putString("isobd", mDeviceDetail.isOBDflag);
            if (mCurrentDevice.latLng != null) {
                args.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }

            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                args.putSerializable("userid", GlobalData.getUser().id);
            }
            args.putSerializable("arraylist", getDeviceList());
            startActivity(DeviceControlActivity.class, args);
        } else if (clickText.equals(mLanguageUtil.getString("common_share"))) {
            mValidhour = 1;
        } else if (clickText.equals(mLanguageUtil.getString("common_vehicle_condition"))) {
            args.putString("imei", mCurrentDevice.imei);
            args.putString("devicename", mCurrentDevice.getVehicleName());
            startActivity(DeviceConditionActivity.class, args);
        } else if (clickText.equals(mLanguageUtil.getString("home_menu_remote_control"))) {
            args.putString("imei", mCurrentDevice.imei);
            args.putBoolean("rvcFlag", mDeviceDetail.rvcFlag);
            args.putBoolean("photoFlag", mDeviceDetail.photoFlag);
            args.putBoolean("cameraFlag", mDeviceDetail.cameraFlag);
            args.putBoolean("videoFlag", mDeviceDetail.videoFlag);

            LogUtil.d("csy===远程监控rvcFlag:" + mDeviceDetail.rvcFlag + "=photoFlag:" + mDeviceDetail.photoFlag + "==Camera flag:" + mDeviceDetail.cameraFlag + "==V:" + mDeviceDetail.videoFlag);
            startActivity(RemoteControlActivity.class, args);
        }
    }

    /**
     * Adds one dot per page and highlights the first; on each page change the dot at curIndex is
     * reset before the new page's dot is highlighted and curIndex moves.
     */
    public void setOvalLayout() {
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }
        // 默认显示第一页
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // 取消圆点选中
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_normal);
                // 圆点选中
                mLlDot.getChildAt(arg0).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                curIndex = arg0;
            }
        });
    }

    /**
     * These listener callbacks have no behaviour here; marker taps are handled by the listener set
     * in onMapReady.
     */
    @Override
    public void onCustomMarkerClick(String url) {

    }

    @Override
    public void onMessage(String activity, int message) {

    }

    @Override
    public void onDescriptionLoadEnd(String description) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }
}
