/*
 * Shows a dealer's vehicles as markers on a map, with a sliding bottom panel for the selected
 * vehicle's details and a paged grid of actions that open other screens. At startup,
 * onActivityCreated builds the map and posts handler messages that request the vehicle list. The
 * list reply is saved as JSON under "all_dealer_device". switchDevice then reloads it into
 * mAllDevices, refreshMaker draws one marker per vehicle, and showCenter fits the camera. Picking
 * a vehicle (previous/next buttons, a marker tap or a search result) goes through showDeviceInfo,
 * which requests "GetCarDetail"; that reply lands in onEventMainThread and setBottomText fills the
 * panel. mShowDevice, mCurrentDevice and mDevice form the shared selection state that these paths
 * read and update.
 */
package com.fennovel.app.dealer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.dealer.adapter.DealerVehicleSearchAdapter;
import com.fennovel.app.dealer.entitys.DealerVehicleBean;
import com.fennovel.app.dealer.entitys.DealerVehicleInfo;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.DeviceConditionActivity;
import com.fennovel.app.modules.device.DeviceControlActivity;
import com.fennovel.app.modules.device.DeviceHistoricalTrackActvitiy;
import com.fennovel.app.modules.device.DeviceRecordActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.FenceManagerActivity;
import com.fennovel.app.modules.device.NavigationActivity;
import com.fennovel.app.modules.device.RemoteControlActivity;
import com.fennovel.app.modules.device.VehicleDetailActivity;
import com.fennovel.app.modules.device.adapter.HomeMenuViewPagerGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for map readiness, location results, checkbox changes, bottom-panel
 * title and slide events, and the loading view's retry button, so all of these callbacks run
 * against the same fields.
 */
public class DealerVehicleLocationOldFragment extends BaseFragment implements OnMapReadyCallback, OnLocationListener, CompoundButton.OnCheckedChangeListener,
        SlideBottomPanel.OnSlideBottomPanelTitleListiner, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener {

    /**
     * View returned by Map.getMap in onActivityCreated and placed into the layout's map container.
     */
    public View mMapView;

    /**
     * Created in initView; each vehicle marker builds its own MarkerView in refreshMaker instead
     * of reusing this one.
     */
    private MarkerView mMarkerView;

    @ViewInject(R.id.ll_top)
    LinearLayout llTop;

    @ViewInject(R.id.et_search_veh)
    EditText etSearchVeh;



    /**
     * 导航控制按钮
     */
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    /**
     * 查看地址按钮
     */
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;

    /**
     * LBS定位时画的圆
     */
    private MyCircleOverlay mCircleOverlay;

    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;

    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;

    @ViewInject(R.id.panorama_view)
    View mPanoramaView;

    /**
     * 底部滑动面板
     */
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;

    /**
     * 监听滑动条的变化
     */
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;

    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;

    //是否是全屏
    private boolean isPanoramaFullScreen=false;

    private boolean isFirstShowPanorama;

    private boolean isRefreshing;

    /**
     * 显示设备的标题
     */
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;

    /**
     * 显示设备是是否在线/在线/静止/初次激活
     */
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    //显示在线时候的静止时间
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;
    //车辆开关
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    //车辆速度
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    // 定位卫星数
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    //显示设备定位类型
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    // 定位时间
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    // 设备通讯时间
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    //轨迹
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    //足痕
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    // 搜索地址
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    /**
     * 电池端
     */
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    //电源状态
    @ViewInject(R.id.main_home_foot_power_state1)
    TextView main_home_foot_power_state1;
    @ViewInject(R.id.main_home_foot_power_state2)
    TextView main_home_foot_power_state2;

    /**
     * 功能按钮
     */
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;
    /**
     * 当前展示的设备
     */
    private DealerVehicleBean mCurrentDevice;
    /**
     * 上个设备
     */
    private DealerVehicleBean mDevice;

    /**
     * 设备位置对象
     */
    private DeviceLocation mDeviceLocation;
    /**
     * 地图对象
     */
    private Map mMap;
    /**
     * Menu entries rebuilt by initDatas, each a map with "icon" and "text" keys;
     * dealWithOnItemClick indexes it with the absolute grid position.
     */
    private List<HashMap<String, Object>> mDatas;
    private String shareUrl;

    /**
     * Starts as an empty detail so the track button and menu can read flags before the first
     * "GetCarDetail" reply; setBottomText replaces it with each loaded detail.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();

    /**
     * 点集合
     */
    List<MyLatLng> mPoints = new ArrayList<>();
    /**
     * 设备集合
     */
    private List<DealerVehicleBean> mAllDevices = new ArrayList<>();

    /**
     * Cancelled in onDestroy together with the handler's pending messages.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTask;

    private boolean isPause = false;
    private SharedPre mSp;

    /**
     * Set when the user closes the panel title; while true, showDeviceInfo does not bring the
     * title back until a marker tap clears it.
     */
    private boolean isHidden = false;
    /**
     * One-shot flag from a marker tap that tells the next showDeviceInfo call to skip the loading
     * overlay and leave the function area enabled.
     */
    private boolean isMarkerClick = false;
    /**
     * 显示设备当前位置,全局变量
     */
    private int mShowDevice = 0;

    /**
     * 共享位置时间
     */
    private int mInterval = 15;
    /**
     * 共享位置有效时间
     */
    private int mValidhour = 1;
    private String des = "";


    /**
     * Handler message code that re-finds mDevice in mAllDevices and stores its position in
     * mShowDevice.
     */
    private final static int HAVE_NEXT_OR_LAST_VEHICLE = 3;

    @Override
    public void initNavigationBar() {
    }

    /**
     * Index-aligned with C.MenuIcon, since initDatas pairs mMenuName[i] with C.MenuIcon[i]. Being
     * a field initializer, it reads the labels once, when the instance is constructed, so
     * mLanguageUtil must already be usable at that point.
     */
    private final String[] mMenuName = new String[]{
            mLanguageUtil.getString("common_commond"),
            mLanguageUtil.getString("common_navagation"),
            mLanguageUtil.getString("common_fence"),
            mLanguageUtil.getString("common_alarm"),
            mLanguageUtil.getString("common_info"),
            mLanguageUtil.getString("common_redio"),
            mLanguageUtil.getString("common_controller"),
            mLanguageUtil.getString("common_share"),
            mLanguageUtil.getString("common_vehicle_condition"),
            mLanguageUtil.getString("home_menu_remote_control")};
    private String isRemoteControlflag = "";

    /**
     * ViewPager
     */
    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;

    // 分页时有个点一个点的进度条
    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;
    /**
     * Set in initBottomSlideMenu and reused by setOvalLayout, so the dots can only be built after
     * the grid pages.
     */
    private LayoutInflater inflater;
    /**
     * Number of menu entries per grid page; initBottomSlideMenu and the item-click offset both
     * depend on it.
     */
    private int pageSize = 8;
    private int pageCount;
    /**
     * Index of the visible menu page. It converts a grid cell into an mDatas index and tells
     * setOvalLayout which dot to deselect.
     */
    private int curIndex = 0;

    private List<View> mPagerList;


    //是否是点击搜索
    private boolean isSearchVeh=false;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain every view id injected into the fields above, including the map
        // container used in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_dealer_vehicle_location_v2, container, false);

        // Registration is needed for onEventMainThread to receive request replies; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * The injector binds the listed view ids to this method, and the switch below dispatches on
     * the clicked view's resource id.
     */
    @OnClick({2131298627, 2131298630, 2131298628, 2131298644, 2131298651, 2131300375, 2131300374, 2131298629})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.main_home_foot_see_addr:
                //点击显示搜索地址
                mSearchAddr.setVisibility(View.INVISIBLE);
                // A vehicle without coordinates shows the "no address" text at once and starts no
                // lookup or timeout.
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                } else {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    // After 10 seconds, message 2 sets the address text to the "null address"
                    // string, unless a non-empty address arrived first.
                    mHandler.sendEmptyMessageDelayed(2, 10000);
                    // The lookup needs the converted position that refreshMaker stores in latLng;
                    // without it, only the "getting address" text and the pending timeout remain.
                    if (mCurrentDevice != null && mCurrentDevice.latLng != null) {
                        Map.getAddress(getActivity(), mCurrentDevice.latLng, new OnGetAddressCallback() {

                            @Override
                            public void onGetAddress(String addr, String componentName) {
                                if (!addr.isEmpty()) {
                                    mHandler.removeMessages(2);
                                }
                                // The callback writes addr even when it is empty; only a non-empty
                                // result cancels the timeout, so an empty result is replaced 10 s
                                // later.
                                mAddress.setText(addr);
                            }
                        });
                    }

                }
                break;
            // Only opens or closes the panel; onSilideBottomPanel then sets the arrow checkbox to
            // match.
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            // Steps to the previous vehicle only if the new index stays in range. Example: from
            // index 0, the test on -1 fails and nothing changes. mDevice keeps the outgoing
            // vehicle so showDeviceInfo can tell that the selection changed.
            case R.id.main_home_foot_before_car:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mShowDevice = mShowDevice - 1;
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    showDeviceInfo(mCurrentDevice);
                }
                // Runs even when the index did not move, so the arrow states always match
                // mShowDevice.
                controlChangeButton();
                break;
            // Mirror of the previous-vehicle case. Example with 3 vehicles: at index 2, the test
            // on 3 < 3 fails and the selection stays put.
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    mShowDevice = mShowDevice + 1;
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    showDeviceInfo(mCurrentDevice);
                }
                controlChangeButton();
                break;
            // Hides the title and records the choice, so later selections from these buttons keep
            // it hidden.
            case R.id.main_home_foot_close:
                mBottomPanel.hidePanelTitle();
                isHidden = true;
                break;
            // Opens the historical track screen for the current vehicle; the keys are the ones
            // that screen is given here.
            case R.id.view_main_home_foot_orbit:
                Bundle bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.driverName);
                bundle.putString("icon", mCurrentDevice.icon);
                bundle.putString("tripflag", mCurrentDevice.tripFlag);
                startActivity(DeviceHistoricalTrackActvitiy.class, bundle);
                break;
            // Activation and expiry flags come from the last loaded detail, or the empty default
            // before any detail has arrived.
            case R.id.view_main_home_foot_track:
                Bundle bundle2 = new Bundle();
                bundle2.putString("imei", mCurrentDevice.imei);
                bundle2.putString("devicename", mCurrentDevice.driverName);
                bundle2.putString("speedType", mCurrentDevice.speed);

                bundle2.putString("ActivationFlag", mDeviceDetail.activationFlag);
                bundle2.putString("ExpireFlag", mDeviceDetail.expireFlag);
                bundle2.putSerializable("arraylist", null);
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    bundle2.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, bundle2);
                break;
            default:
                break;

        }
    }

    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;

    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;

    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;


    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;

    @Override
    public void initImmersionBar() {
        // Gives the status bar the white bar color with automatic dark icons, and keeps the
        // navigation bar out of the immersion setup.
        ImmersionBar.with(this).
                barColor(R.color.c_white).
                autoStatusBarDarkModeEnable(true).
                fitsSystemWindows(true).
                autoNavigationBarDarkModeEnable(false).navigationBarEnable(false).init();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained before any handler message runs, because getDevice and the list reply both read
        // and write the saved vehicle list through it.
        mSp = SharedPre.getInstance(getContext());
        mMap = new Map();

        // Creates the map inside the R.id.map container and passes the saved state through to the
        // map view.
        mMapView = mMap.getMap(getActivity(), findViewById(R.id.map), savedInstanceState);
        // onMapReady runs once the map can take camera moves, markers and listeners.
        mMap.setOnMapReadyCallback(this);
        mMap.showScaleControl(false);

        // Message 1 only posts message 0, which requests the full vehicle list if a user is logged
        // in.
        mHandler.sendEmptyMessage(1);
        // initView runs 200 ms later from the handler, so the panel listeners, the address link
        // styling and the locate button callback are set only after that delay.
        mHandler.sendEmptyMessageDelayed(INIT_BOTTOM_PANEL, 200);
        initEtSearchVeh();

    }

    private void initEtSearchVeh() {
        // Only the keyboard's search action starts a search. Returning false lets the editor also
        // run its default action handling.
        etSearchVeh.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String param = etSearchVeh.getText().toString().trim();
                    isSearchVeh=true;
                    searchVeh(param);
                }
                return false;
            }
        });
        etSearchVeh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field reloads the list with page 1 and 30 entries, a smaller page
                // than the 800 requested at startup, and the reply redraws every marker.
                if(TextUtils.isEmpty(etSearchVeh.getText().toString())){
                    getDeviceListInfo(1,30);
                }
            }
        });
    }

    private void searchVeh(String param){
        // Asks for page 1 with up to 200 matches, passing "OFFLINE" and the query. The reply is
        // matched in onEventMainThread by a caller value naming this method.
        mSProxy.Method("QueryCompanyVehicleList","1","200","OFFLINE",param);
    }

    public void onEventMainThread(EventBusModel model) {
        // Full-list reply. When the code is not 0, devList stays null and nothing is saved, so the
        // redraw below uses whatever list was saved before.
        if (model.flag.equals(C.message.getSuccessFlag("QueryCompanyVehicleList")) && model.caller.equals("DealerVehicleLocationOldFragment.getDeviceListInfo")) {
            //获取设备列表
            List<DealerVehicleBean> devList = null;
            if (model.getCode() == 0) {
                DealerVehicleInfo info = (DealerVehicleInfo) model.getData().getData();
                devList = info.getDeviceList();
                //更新数据
                mSp.putString("all_dealer_device", GsonUtil.GsonString(devList));
            }
            // Clearing comes first, then switchDevice reloads mAllDevices from the value just
            // saved, so the markers drawn next always match the stored list.
            mMap.clear();
            mPoints.clear();    //绘制轨迹重新设置点的坐标集合
            switchDevice();
            for (DealerVehicleBean other : mAllDevices) {
                //添加marker
                refreshMaker(other);
            }
            // Fits the camera to every vehicle that has a position, after all markers are in
            // place.
            showCenter();



        }

        // Search reply: code 0 opens the result popup, any other code shows the server's message;
        // a failure flag for this caller shows a generic search error.
        if (model.flag.equals(C.message.getSuccessFlag("QueryCompanyVehicleList")) && model.caller.equals("DealerVehicleLocationOldFragment.searchVeh")) {
            if(model.getCode() == 0){
                showPopwindow(model.getData());
            }else{
                showToast(model.getData().msg);
            }
        } else if(model.flag.equals(C.message.getFailureFlag("QueryCompanyVehicleList")) && model.caller.equals("DealerVehicleLocationOldFragment.searchVeh")){
            showToast(getString(R.string.search_fail));
        }

        // Not filtered by caller, so any successful "GetCarDetail" reply on the bus fills this
        // panel for the currently selected vehicle.
        if (model.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel data = model.getData();
            if (model.getCode() == 0) {
                if (!data.isNullRecord) {
                    // setBottomText stores this detail into the field, so later menu clicks read
                    // it.
                    DeviceDetail mDeviceDetail = (DeviceDetail) data.getData();
                    setBottomText(mDeviceDetail);
                } else {    // 无数据
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }

        } else if (model.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            // The network-error state offers retry, which leads to onNetworkRetryEvent and resends
            // the request for mCurrentDevice.
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }

    }

    /**
     * Lists the search matches under the search bar; an empty result only shows a toast and
     * creates no popup.
     */
    private void showPopwindow(PackageModel<DealerVehicleInfo> model) {
        final List<DealerVehicleBean> deviceList = model.getData().getDeviceList();
        if(deviceList.size()<=0){
            showToast(getString(R.string.search_veh_empty));
            return;
        }
        DealerVehicleSearchAdapter adapter = new DealerVehicleSearchAdapter(getContext(),deviceList);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.pop_search_veh,null);
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.rv_search_veh);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // The popup is 300 dp wide and as tall as its content. Being focusable and
        // outside-touchable lets a tap outside it close it.
        mPopupWindow = new PopupWindow(popView, Functions.dip2px(getActivity(),300), WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);// 获取焦点
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        // Anchored below the search bar, shifted 10 dp to the right.
        mPopupWindow.showAsDropDown(findViewById(R.id.ll_search),Functions.dip2px(getActivity(),10),Functions.dip2px(getActivity(),0));
        adapter.setOnItemClick(new DealerVehicleSearchAdapter.CallBack() {
            @Override
            public void onClick(final int position) {
                DealerVehicleBean dealerVehicleBean = deviceList.get(position);
                // A match with status -1 is refused with a toast. Any other match is saved as a
                // one-entry list, so mAllDevices shrinks to that vehicle and the previous/next
                // buttons both turn off.
                if(dealerVehicleBean.getStatus()!=-1){
                    List<DealerVehicleBean> devList = new ArrayList<>();
                    devList.add(dealerVehicleBean);
                    //更新数据
                    mSp.putString("all_dealer_device", GsonUtil.GsonString(devList));
                    mMap.clear();
                    mPoints.clear();    //绘制轨迹重新设置点的坐标集合
                    switchDevice();
                    MyLatLng latLng = dealerVehicleBean.getMyLatLng();
                    refreshMaker(dealerVehicleBean);
                    // Zooms to level 17 on the chosen vehicle's position instead of fitting all
                    // vehicles, because only one vehicle is left on the map.
                    mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng),17);
                    mPopupWindow.dismiss();
                }else{
                    showToast(getString(R.string.cur_device_not_active));
                }
            }
        });
    }


    /**
     * Replaced on every search that has matches; the item callback dismisses the popup it belongs
     * to.
     */
    private PopupWindow mPopupWindow;

    /**
     * Runs from the INIT_BOTTOM_PANEL message, after the injected views exist, and wires the
     * panel, arrow, locate and retry listeners.
     */
    private void initView() {
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        // Setting the paint flags directly gives the "search address" text an underline so it
        // reads as a link.
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mSearchAddr.getPaint().setAntiAlias(true);
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(getString(R.string.main_device_detail_search_addr));

        mMarkerView = new MarkerView(getActivity());

        tvTrace.setText(getString(R.string.common_trace));
        tvTrack.setText(getString(R.string.common_track));

        //设置定位监听器
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // Presses alternate on the counter i: an even count centers on the user's
                // location, an odd count on the selected vehicle. Example: first press (i=0) shows
                // the user, second press (i=1) shows the vehicle.
                if (i % 2 == 0)
                    mMap.location(GlobalData.getLatLng());
                else {
                    // Falls back to the user's stored location when no vehicle position is
                    // available.
                    if (mCurrentDevice != null && mCurrentDevice.getMyLatLng() != null)
                        setMarkerCenter(mCurrentDevice.latLng);
                    else
                        setMarkerCenter(GlobalData.getLatLng());
                }
                i++;
            }
        });
        mBottomPanel.setOnSilideBottomPanelListener(this);

        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);

    }

    /**
     * Press counter for the locate button; only its parity is used, and it keeps increasing.
     */
    private int i = 0;

    /**
     * 设置底部显示
     *
     * @param mDeviceDetail
     */
    private void setBottomText(DeviceDetail mDeviceDetail) {
        // Stored so the track button and the menu actions read the flags of the vehicle last
        // loaded.
        this.mDeviceDetail = mDeviceDetail;
        //设置底部
        LogUtil.d("=======不显示远程监控");
        //新的底部初始化
        initDatas(0, 6, 5, 2, 8, 9, -1);
        initBottomSlideMenu(mDatas);

        //画圆
        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }
        //如果是lbs定位就画圆
        if (!mDeviceDetail.status.equals("0") && mDeviceDetail.posType.equalsIgnoreCase("LBS")) {
            mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
        }
        //是否被激活、是否到期、设备状态
        refreshDeviceStatus(mDeviceDetail.activationFlag, mDeviceDetail.expireFlag, mDeviceDetail.status, mDeviceDetail.speedType);

        mLocateType.setVisibility(View.VISIBLE);
        // Only a GPS fix shows the satellite count. An unknown type hides both the type and the
        // count.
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
        // ACC is shown only when accFlag is "0". An acc value other than "0" or "1" leaves the
        // view's earlier text.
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
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(mDeviceDetail.idelTiem));
        }
        // A missing count shows "0". A present count must parse as an integer, and a negative one
        // is shown as "0"; for example "-3" becomes "0".
        if (mDeviceDetail.gpsNum == null) {
            setTextOrEmpty(mGPSNumber, "0");
        } else {
            setTextOrEmpty(mGPSNumber, Integer.valueOf(mDeviceDetail.gpsNum) < 0 ? "0" : mDeviceDetail.gpsNum);
        }
        setTextOrEmpty(mLocateTime, mDeviceDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, mDeviceDetail.hbTime);
        // The charging icon starts hidden, and only a reading below 100 with powerStatus "1" turns
        // it on.
        device_detail_battery_chongdian.setVisibility(View.GONE);

        /*
         * 显示电池电量或电源状态
         */
        main_home_foot_power_state1.setVisibility(View.GONE);
        main_home_foot_power_state2.setVisibility(View.GONE);
        main_home_foot_power_state1.setText("");
        main_home_foot_power_state2.setText("");
        // electricity is a percentage. Example: 45 gives the battery view 0.45 and the text "45%".
        if (mDeviceDetail.electQuantity != null && !"".equals(mDeviceDetail.electQuantity)) {
            mBatteryLayout.setVisibility(View.GONE);
            int mDriverHight = mDeviceDetail.electricity;
            mBatteryView.setPower(mDriverHight / 100f);
            // Below 100 the charging icon can appear; at 100 or more only the power lines are set.
            if (mDriverHight < 100) {
                if (mDeviceDetail.powerStatus != null && !"".equals(mDeviceDetail.powerStatus)) {
                    if ("1".equals(mDeviceDetail.powerStatus)) {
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
            mBatteryText.setText(String.valueOf(mDriverHight) + "%");
        } else {
            mBatteryLayout.setVisibility(View.GONE);
            if (mDeviceDetail.powerStatus != null && !"".equals(mDeviceDetail.powerStatus)) {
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
        }

        // Ends the loading state that showDeviceInfo began and enables the function area again.
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    /***
     * 显示设备是是否在线/在线/静止/初次激活
     *
     * @param activationFlag
     * @param expireFlag
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String status, String speedType) {
        // Derives the status text in order: not activated, then expired (empty text and hidden
        // title), then offline/static/running from status. Finally a non-"0" speedType with a
        // non-"0" status overrides the text to "online". Example: status "1" with speedType "1"
        // shows "online" and hides the static time.
        String mDeviceStatusDetail = "";
        //是否激活
        if (activationFlag.equals("0")) {
            mDeviceStatusDetail = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {
            //获取到期时间
            if (expireFlag.equals("0")) {
                mDeviceStatusDetail = "";
                mBottomPanel.hidePanelTitle();
            } else {
                mStaticTime.setVisibility(View.VISIBLE);
                switch (status) {
                    case "0":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mDeviceStatusDetail = mLanguageUtil.getString("main_device_status_offline");
                        break;
                    case "1":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mDeviceStatusDetail = mLanguageUtil.getString("main_device_status_static");
                        break;
                    case "2":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                        mStaticTime.setVisibility(View.GONE);
                        mDeviceStatusDetail = mLanguageUtil.getString("main_device_status_running");
                        break;
                    default:
                        break;
                }

                // 速度类型和状态都不为0时显示为在线
                if (!speedType.equalsIgnoreCase("0")) {
                    if (!status.equalsIgnoreCase("0")) {
                        mDeviceStatusDetail = mLanguageUtil.getString("common_online");
                        mStaticTime.setVisibility(View.GONE);
                    }
                }
            }
        }

        setTextOrEmpty(mDviceStatus, mDeviceStatusDetail);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    // 初始化底部分页菜单
    private void initBottomSlideMenu(List<HashMap<String, Object>> list) {
        // Resets to the first page, because the page count can change between vehicles.
        mPager.removeAllViews();
        curIndex = 0;
        inflater = LayoutInflater.from(getActivity());
        // Pages are rounded up from mDatas, the list initDatas just built and the same object
        // passed in. Example: 3 entries make 1 page and 9 entries make 2 pages.
        pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize); // 每页显示8-pageSize个
        mPagerList = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            GridView gv = (GridView) inflater.inflate(R.layout.bottom_menu_gridview, mPager, false);
            gv.setAdapter(new HomeMenuViewPagerGridAdapter(list, getActivity(), gv, i, pageSize));
            mPagerList.add(gv);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int realPosition, long id) {
                    // Converts a cell on the visible page into an mDatas index. Example: page 1,
                    // cell 2 with 8 per page gives index 10. curIndex only advances through the
                    // page listener that setOvalLayout installs.
                    int truePosition = realPosition + curIndex * pageSize;
                    dealWithOnItemClick(truePosition);

                }
            });

        }
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        // Dots and the page listener exist only for more than one page; a single page clears any
        // dots left from before.
        if (pageCount > 1) {
            setOvalLayout();
        } else {
            if (mLlDot.getChildCount() > 0) {
                mLlDot.removeAllViews();
            }
        }
    }


    /**
     * Writes text into the view, showing null as an empty string.
     */
    public void setTextOrEmpty(TextView textView, String text) {
        if (text == null) {
            text = "";
        }
        textView.setText(text);
    }

    /**
     * Rebuilds mDatas from C.MenuIcon in index order, skipping every index passed in as well as 0
     * and 7. Each kept entry carries its icon and label, and mDatas is both set and returned.
     */
    private List<HashMap<String, Object>> initDatas(int lastNum, int trackLogNum, int pointNum, int shareNum, int fengNum, int taoguanNum, int remoteControlNum) {
        mDatas = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map;
        for (int i = 0; i < C.MenuIcon.length; i++) {
            if (i != lastNum && i != trackLogNum && i != pointNum && i != shareNum && i != fengNum && i != taoguanNum && i != remoteControlNum) {
                if (i != 0 && i != 7) {
                    map = new HashMap<String, Object>();
                    map.put("icon", C.MenuIcon[i]);
                    map.put("text", mMenuName[i]);
                    mDatas.add(map);
                }
            }
        }

        return mDatas;
    }


    /**
     * Centers the camera on a position while leaving room for the bottom panel. Without a
     * projection yet, it animates straight to the point at zoom 17.
     */
    private void setMarkerCenter(MyLatLng currentLatLng) {
        final MyProjection projection = mMap.getProjection();
        if (currentLatLng != null && projection.mProjection == null) {
            mMap.animateCamera(new MyCameraUpdate().newLatLng(currentLatLng), 17);
        }
        if (projection.mProjection != null && currentLatLng != null) {
            // With a projection, the target is moved down by half the panel content height.
            // Example: height 400 px moves the center 200 px below the vehicle, so the vehicle
            // shows 200 px above screen center.
            final Point targetPoint = projection.toScreenLocation(currentLatLng);
            View showContentView = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
            int height = showContentView.getHeight();
            // Before layout the content height is 0, so the view is measured without limits to get
            // a usable height.
            if(height==0){
                showContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = showContentView.getMeasuredHeight();
            }
            // 向下偏移半个底部内容高度，使设备显示在可见区域中央
            targetPoint.y += height / 2;

            MyLatLng targetLatlng = projection.fromScreenLocation(targetPoint);
            mMap.animateCamera(new MyCameraUpdate().newLatLng(targetLatlng));
        }
    }

    /**
     * Adds one labelled marker for a vehicle that has non-empty lat and lng. Along the way it
     * stores the converted position on the bean, where the address lookup, fence screen and locate
     * button read it.
     */
    private void refreshMaker(DealerVehicleBean other) {
        if (other != null && other.lat != null && other.lat.length() != 0 && other.lng.length() != 0) {
            //map 上显示
            MyLatLng value = new MyLatLng(other.latitudeAsDouble(), other.longitudeAsDouble());


            //map 上记录点结合
            MyLatLng latLng = value.gpsConversion(value);
            other.latLng = latLng;
            other.icon = other.icon;
            other.status = other.status;
            mPoints.add(latLng);
            String label;
            // The label falls back to the IMEI when there is no driver name.
            if (other.driverName != null) {
                label = other.driverName;
            } else {
                label = other.imei;
            }

            //显示label
            MarkerView markerView = new MarkerView(getActivity());
            //显示背景
            String status;
            // Status 0 gives a grey offline badge and status 1 a red static badge; any other value
            // counts as online with green.
            if (other.status == 0) {
                markerView.setMarkerContent(label,
                        R.drawable.common_grey_999999_radius_10,
                        R.color.c_white);
                status = "offline";
            } else if (other.status == 1) {
                markerView.setMarkerContent(label,
                        R.drawable.common_red_radius_10,
                        R.color.c_white);
                status = "static";
            } else {
                markerView.setMarkerContent(label,
                        R.drawable.common_green_radius_10,
                        R.color.c_white);
                status = "online";
            }
            //小车icon
            markerView.setIcon(getIconRes(status));

            final MyBitmapDescriptor mBitmapDescriptor = new MyBitmapDescriptor(markerView);
            MyMarkerOptions ooA = new MyMarkerOptions().position(latLng).icon(mBitmapDescriptor);
            //增加marker
            MyMarker markerA = mMap.addMarker(ooA);
            // The IMEI under key "marker" is how the marker tap listener finds the vehicle. When
            // addMarker returns null, the bean gets no marker.
            if (markerA != null) {
                Bundle bundle = new Bundle();
                bundle.putString("marker", other.imei);
                markerA.setExtraInfo(bundle);
                other.marker = markerA;
            }
        }
    }



    /**
     * Maps the status word to the car icon; any word other than "static" or "online" keeps the
     * offline icon.
     */
    private int getIconRes(String status) {

        int iconRes = R.drawable.icon_map_car_offline;
        switch (status){
            case "static":
                iconRes = R.drawable.icon_map_car_static;
                break;
            case "online":
                iconRes = R.drawable.icon_map_car_move;
        }
        return iconRes;
    }


    //切换设备
    private void switchDevice() {
        //获取设备
        getDevice();
        //判断是否可以点击
        mHandler.sendEmptyMessage(HAVE_NEXT_OR_LAST_VEHICLE);
        // The index resync posted above runs only after this method returns, so the
        // controlChangeButton call below still sees the old mShowDevice.
        if (mBatteryLayout.getVisibility() == View.VISIBLE) {
            mBatteryLayout.setVisibility(View.INVISIBLE);
        }
        controlChangeButton();
    }

    //获取到第一个设备
    private void getDevice() {
        // Rebuilds mAllDevices from the JSON saved under "all_dealer_device", so this list always
        // mirrors the last saved response or search pick.
        String dealerDevices = mSp.getString("all_dealer_device", "");
        Type listType = new TypeToken<List<DealerVehicleBean>>() {
        }.getType();


        mAllDevices = new Gson().fromJson(dealerDevices, listType);
        // 未保存过设备列表时解析结果为null
        if (mAllDevices == null) {
            mAllDevices = new ArrayList<>();
        }

        // The first vehicle becomes both the current and the previous selection. An empty list
        // leaves both as they were.
        if (mAllDevices.size() > 0) {
            mDevice = mAllDevices.get(0);
            mCurrentDevice = mDevice;
        }
    }

    @Override
    public void onMapReady() {
        // Controls are wired only when a map instance exists.
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }

        mMap.setOnLocationListener(this);

        // Starts at the selected vehicle when it has a position, otherwise at the user's stored
        // location.
        if (mCurrentDevice !=null && (mCurrentDevice.getMyLatLng()!=null)){
            mMap.location(mCurrentDevice.getMyLatLng());
        }else{
            mMap.location(GlobalData.getLatLng());
        }

        mMap.setIsShowPhone(false);
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        mMap.myLocation();
        // Marker tags are IMEIs. A missing tag or "1" is ignored, and returning false in every
        // case leaves the map's own marker handling in place.
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker marker) {
                Bundle bundle = marker.getExtraInfo();
                String tag = bundle.getString("marker");
                if (tag == null || tag.equals("1")) {
                    return false;
                } else {
                    if (mCurrentDevice != null) {
                        if (tag != null) {
                            //定位到选择的设备
                            for(int i =0 ;i<mAllDevices.size();i++){
                                DealerVehicleBean other = mAllDevices.get(i);
                                if (tag != null && other.imei.equals(tag)) {
                                    mShowDevice = i;
                                    isHidden = false;
                                    isMarkerClick = true;
                                    controlChangeButton();
                                    showDeviceInfo(other);
                                    mCurrentDevice = other;
                                }

                            }
                        }
                    }

                    return false;
                }
            }
        });
        // The initial fit uses the list loaded so far; the list reply refits it later.
        showCenter();
    }

    /**
     * 初始化地图显示视角，显示所有车辆
     */
    private void showCenter() {
        // Builds bounds from every vehicle with a position and moves the camera at once, without
        // animation.
        List<MyLatLng> points = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(DealerVehicleBean veh : mAllDevices){
            //获取最新位置信息
            MyLatLng point = veh.getMyLatLng();
            if(point !=null){
                points.add(point);
                builder.include(point.mLatLng);
            }
        }

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        mMap.moveCamera(mMapStatusUpdate);
    }

    /**
     * 切换底部条对应的marke
     */
    private void controlChangeButton() {
        // Enables each arrow by the index's position in the list. Example with 3 vehicles: index 0
        // greys out "previous", index 2 greys out "next", and index 1 enables both.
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
     * 地图上显示设备信息
     *
     * @param currentDevice
     */
    private void showDeviceInfo(DealerVehicleBean currentDevice) {

        // Consumes the marker-tap flag, so only the selection that set it skips the loading
        // overlay.
        if (isMarkerClick) {
            isMarkerClick = false;
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mFunctions.setEnabled(false);
        }
        //按钮切换
        controlChangeButton();
        // Collapses the expanded panel so the new vehicle starts with only its title showing.
        if (mBottomPanel.isPanelShowing()) {
            mBottomPanel.hidePanel();
        }

        // Uses the IMEI when the driver name is empty.
        mDeviceNameTV.setText("" + (TextUtils.isEmpty(currentDevice.driverName) ? currentDevice.imei : currentDevice.driverName));
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);
        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);
        // The title reappears only if the user did not close it and the vehicle has both
        // coordinates.
        if (!isHidden) {
            if (currentDevice.lng != null && currentDevice.lat != null && currentDevice.lat.length() != 0 && currentDevice.lng.length() != 0) {
                mBottomPanel.showPanelTitle();
            }
        }

        // When the current and previous IMEIs differ, the detail fields and page counters are
        // cleared so the old vehicle's values do not stay visible until the new detail arrives.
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


        // With no network the request is skipped and the error view's retry resends it later.
        if (Functions.getNetworkState(getActivity()) == 0) {
            mLoadingView.showNetworkError();
            return;
        }
        // The reply comes back through onEventMainThread, which calls setBottomText.
        mSProxy.Method("GetCarDetail", currentDevice.imei);


    }

    @Override
    public void onLocationResult(MyLatLng latLng, String addr) {
        // Keeps the latest user position and its address globally, where the locate button and the
        // startup camera read it.
        GlobalData.setLatLng(latLng);
        GlobalData.getLatLng().address = addr;

    }


    @Override
    public void onResume() {
        // Lifecycle calls are passed on to the map view so it pauses, resumes and frees itself
        // with the fragment.
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMap.onDestroy();
        mTimer.cancel();
        // Drops pending messages, including the 10 s address timeout, so none of them touch views
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The arrow checkbox plays the down or up hint animation to match its new state.
        switch (buttonView.getId()) {
            case R.id.main_home_foot_arrow_down:
                if (isChecked) {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
                    AnimationDrawable anim = (AnimationDrawable) imageNotice.getDrawable();
                    anim.start();
                } else {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
                    AnimationDrawable anim = (AnimationDrawable) imageNotice.getDrawable();
                    anim.start();
                }

                break;
            // Full-screen panorama fills the parent and hides the panel title and map controls.
            // Leaving it sizes the panorama from the controls' extra top padding and shows both
            // again.
            case R.id.panorama_full_screen_switch:
                isPanoramaFullScreen=isChecked;
                if(isChecked){
                    LinearLayout.LayoutParams panoramaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(panoramaParams);
                    mBottomPanel.hidePanelTitle();
                    mMapControlView.setVisibility(View.GONE);
                }else{
                    LinearLayout.LayoutParams panoramaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            mMapControlView.getPaddingTop() - MapControlView.DEFAULTPADDINGTOP);
                    mPanoramaView.setLayoutParams(panoramaParams);
                    //显示 底部panel title
                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onSlidBottomPanelTitleShow(int showViewHeight) {
        // Moves the map controls above the shown title. Example: controls 1000 px tall with 600 px
        // of children: a 500 px title leaves 500 < 600, so the bottom padding is 400. A 300 px
        // title leaves 700, so the bottom padding is 320.
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable anim = (AnimationDrawable) imageNotice.getDrawable();
        anim.start();
        //获取到总的高度
        int measuredHeight = mMapControlView.getMeasuredHeight();
        //获取到子view的总高度
        int childViewHeight = mMapControlView.getChildViewTotalHeight();
        //获取到总高度 - 子view的总高度
        int defaultPaddingY = measuredHeight - childViewHeight;

        //如果总的高度 - bottompanel的高度 < childViewHeight那么总高度就不够底部panel title的高度
        //需要去进行偏移
        if ((measuredHeight - showViewHeight) < childViewHeight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, defaultPaddingY);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, showViewHeight + 20);
        }
    }

    /**
     * Menu entries are told apart by their displayed label, so each branch compares against the
     * same language strings that fill mMenuName.
     */
    private void dealWithOnItemClick(int position) {
        Bundle bundle = new Bundle();
        String title = (String) mDatas.get(position).get("text");
        if (title.equals(mLanguageUtil.getString("common_commond"))) {
            // Test accounts cannot open the command screen. An activated vehicle with expireFlag
            // "0" counts as expired.
            if (Functions.isTasteAccount(getActivity())) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
            } else {

                if (mDeviceDetail.activationFlag.equalsIgnoreCase("1") && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                    showToast(mLanguageUtil.getString("device_expired"));
                } else {
                    bundle.putString("imei", mCurrentDevice.imei);
                    bundle.putString("icon", mCurrentDevice.icon);
                    startActivity(CommandActivity.class, bundle);
                }
            }
        } else if (title.equals(mLanguageUtil.getString("common_alarm"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (title.equals(mLanguageUtil.getString("common_fence"))) {
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            // Reads the converted position without a null check, so this branch needs a vehicle
            // that refreshMaker has placed.
            bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceManagerActivity.class, bundle);
        } else if (title.equals(mLanguageUtil.getString("common_navagation"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);
        } else if (title.equals(mLanguageUtil.getString("common_info"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(VehicleDetailActivity.class, bundle);
        } else if (title.equals(mLanguageUtil.getString("common_redio"))) {

            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceRecordActivity.class, bundle);

        } else if (title.equals(mLanguageUtil.getString("common_controller"))) {

            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.getDriverName());
            bundle.putString("Status", "" + mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);

            // 传递该设备是否是OBD
            bundle.putString("isobd", mDeviceDetail.isOBDflag);

            // The position is passed only when the vehicle has been placed on the map.
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle.putSerializable("userid", GlobalData.getUser().id);
            }
            bundle.putSerializable("arraylist", null);
            startActivity(DeviceControlActivity.class, bundle);

        } else if (title.equals(mLanguageUtil.getString("common_share"))) {
            // Only resets the share validity to 1 hour; this branch opens no screen.
            mValidhour = 1;


        } else if (title.equals(mLanguageUtil.getString("common_vehicle_condition"))) {

            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.getDriverName());
            startActivity(DeviceConditionActivity.class, bundle);
        } else if (title.equals(mLanguageUtil.getString("home_menu_remote_control"))) {
            // Passes the four capability flags from the loaded detail to the remote control
            // screen.
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putBoolean("rvcFlag", mDeviceDetail.rvcFlag);
            bundle.putBoolean("photoFlag", mDeviceDetail.photoFlag);
            bundle.putBoolean("cameraFlag", mDeviceDetail.cameraFlag);
            bundle.putBoolean("videoFlag", mDeviceDetail.videoFlag);
            LogUtil.d("csy===远程监控rvcFlag:" + mDeviceDetail.rvcFlag + "=photoFlag:" + mDeviceDetail.photoFlag+"==Camera flag:"+mDeviceDetail.cameraFlag+"==V:"+mDeviceDetail.videoFlag);
            startActivity(RemoteControlActivity.class, bundle);
            startActivity(RemoteControlActivity.class, bundle);
        }
    }

    /**
     * 设置OvalLayout分页小圆点
     */
    public void setOvalLayout() {
        // One dot per page, with the first selected. The listener moves the selection and updates
        // curIndex, which the grid click offset relies on.
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }
        // 默认显示第一页
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_normal);
                mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                curIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 底部面板标题隐藏时，根据全景视图是否显示设置导航控制按钮的偏移
     */
    @Override
    public void onSlidBottomPanelTitleHide() {

        // With the panorama visible, the controls are pushed down by a third of their height plus
        // the default top padding. Example: 900 px tall gives 300 px plus the default.
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            int defaultPaddingY = mMapControlView.getMeasuredHeight() / 3 + MapControlView.DEFAULTPADDINGTOP;
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, defaultPaddingY, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        }
    }

    @Override
    public void onSilideBottomPanel(boolean isPanelShowing) {
        // Keeps the arrow checkbox in step with the panel, which in turn starts the matching hint
        // animation in onCheckedChanged.
        mFootArrowDownUp.setChecked(isPanelShowing);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Resends the detail request for the vehicle that is currently selected.
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);

    }


    /**
     * Kept apart from the small message codes 0 to 3 so the handler's switch can tell them apart.
     */
    private static final int INIT_BOTTOM_PANEL = 10001;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1 posts 0; 0 loads the list; 2 is the address timeout; 3 resyncs the
            // selection index; INIT_BOTTOM_PANEL runs initView.
            switch (msg.what) {
                case 0:
                    // The list is requested only for a logged-in user, with page 1 and up to 800
                    // entries.
                    if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                        getDeviceListInfo(1,800);
                    }
                    break;
                case 1:
                    sendEmptyMessage(0);
                    break;

                case 2:
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case HAVE_NEXT_OR_LAST_VEHICLE:
                    // Every IMEI match overwrites the index, so the last match wins. No match
                    // leaves mShowDevice unchanged.
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        if (mDevice.imei.equalsIgnoreCase(mAllDevices.get(i).imei)) {

                            mShowDevice = i;
                        }
                    }
                    break;

                case INIT_BOTTOM_PANEL:
                    initView();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 获取账号下的所有设备
     */
    private void getDeviceListInfo(int pageIndex,int pageSize) {
        // Numbers are sent as strings with the "ALL" filter. The reply is matched in
        // onEventMainThread by a caller value naming this method.
        mSProxy.Method("QueryCompanyVehicleList","" + pageIndex, "" + pageSize, "ALL");
    }




}
