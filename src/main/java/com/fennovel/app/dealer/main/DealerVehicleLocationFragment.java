/*
 * Displays vehicle positions on a map and details for a tapped vehicle. Requests go out through
 * mSProxy.Method, and the replies come back as EventBusModel events handled in onEventMainThread.
 * The full point list is stored as JSON under the preference key "all_dealer_device", then read
 * back by getDevice and fed to the cluster manager by pointsTogether. A keyword search instead
 * caches the one picked vehicle and draws it with refreshMaker. Tapping a marker or cluster item
 * centres it, records its IMEI in mCurImei and opens a bottom popup; GetCarDetail replies fill
 * that popup only when they match mCurImei.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.dealer.adapter.DealerVehicleSearchAdapter;
import com.fennovel.app.dealer.entitys.DealerVehicleBean;
import com.fennovel.app.dealer.entitys.DealerVehicleInfo;
import com.fennovel.app.entitys.DealerDeviceGpsInfo;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.DeviceHistoricalTrackActvitiy;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.NavigationActivity;
import com.fennovel.app.modules.device.VehicleDetailActivity;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.app.utils.SoftKeyBoardListener;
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
import com.fennovel.map.clusterutil.clustering.Cluster;
import com.fennovel.map.clusterutil.clustering.ClusterItem;
import com.fennovel.map.clusterutil.clustering.ClusterManager;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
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

/**
 * Serves as the listener for map readiness, map load, location results, the arrow checkbox, bottom
 * panel events and the popup's retry button, so it has to be registered with each of those sources
 * before their events matter.
 */
public class DealerVehicleLocationFragment extends BaseFragment implements OnMapReadyCallback, OnLocationListener,
        CompoundButton.OnCheckedChangeListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnMapLoadedCallback {

    /**
     * Message code for the delayed initView call; it only has to differ from the handler's other
     * codes 0, 1 and 2.
     */
    private static final int INIT_BOTTOM_PANEL = 10001;

    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.main_home_foot_power_state1)
    TextView main_home_foot_power_state1;
    @ViewInject(R.id.main_home_foot_power_state2)
    TextView main_home_foot_power_state2;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;
    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    @ViewInject(R.id.panorama_view)
    View mPanoramaView;
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;


    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;

    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;
    @ViewInject(R.id.iv_clear_et)
    ImageView mIvClearEt;
    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;
    @ViewInject(R.id.et_search_veh)
    EditText etSearchVeh;
    @ViewInject(R.id.ll_top)
    LinearLayout llTop;

    private MyCircleOverlay mCircleOverlay;
    private MarkerView mMarkerView;
    private LayoutInflater inflater;

    private SharedPre mSp;
    private boolean isFirstShowPanorama;
    private String shareUrl;
    private String des = "";

    /**
     * The labels are fetched once, when the fragment object is constructed, so a language change
     * afterwards does not reach them.
     */
    private final String[] mMenuName = {
            mLanguageUtil.getString("common_commond"),
            mLanguageUtil.getString("common_navagation"),
            mLanguageUtil.getString("common_fence"),
            mLanguageUtil.getString("common_alarm"),
            mLanguageUtil.getString("common_info"),
            mLanguageUtil.getString("common_redio"),
            mLanguageUtil.getString("common_controller"),
            mLanguageUtil.getString("common_share"),
            mLanguageUtil.getString("common_vehicle_condition"),
            mLanguageUtil.getString("home_menu_remote_control")
    };

    private boolean isRefreshing;
    private boolean isPanoramaFullScreen = false;



    private DeviceDetail mDeviceDetail = new DeviceDetail();

    /**
     * Converted positions of the markers drawn by refreshMaker; it is cleared together with the
     * map before each redraw so positions from an earlier list don't pile up.
     */
    List<MyLatLng> mPoints = new ArrayList<>();
    /**
     * Replaced as a whole by getDevice from the cached JSON, so it always reflects the last cached
     * list rather than the last server reply.
     */
    private List<DealerDeviceGpsInfo> mAllDevices = new ArrayList<>();

    private Timer mTimer = new Timer();
    private boolean isPause = false;
    private boolean isHidden = false;
    private Map mMap;
    public View mMapView;
    /**
     * Index into mAllDevices for the previous/next controls; controlChangeButton greys the buttons
     * at the two ends of the list.
     */
    private int mShowDevice = 0;
    private DeviceLocation mDeviceLocation;
    private DeviceDetail mDevice;
    private boolean isMarkerClick = false;
    private MapStatus mMapStatus;
    private int mInterval = 15;
    private int mValidhour = 1;
    private DeviceDetail mCurrentDevice;
    private List<HashMap<String, Object>> mDatas;
    private String isRemoteControlflag = "";

    private int pageSize = 8;
    private List<View> mPagerList;
    private int pageCount;
    private int curIndex = 0;

    private int getVehSize = 1000;

    /**
     * Runs on the main thread. Code 1 only re-posts code 0, and code 0 fetches the device list
     * when a user with an id is logged in. Code 2 is the delayed fallback text for an address
     * lookup, and INIT_BOTTOM_PANEL wires up the panel views.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                        getDeviceListInfo();
                    }
                    break;
                case 1:
                    mHandler.sendEmptyMessage(0);
                    break;
                case 2:
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case INIT_BOTTOM_PANEL:
                    initView();
                    break;
                default:
                    break;
            }
        }
    };

    PopupWindow mPopWindow;
    View mPopView;

    /**
     * Set to true until the first pointsTogether run, which moves the camera to a fixed start
     * view; later runs keep whatever view the user has.
     */
    private boolean isFirstCluster = true;
    private PopupWindow mPopupWindow;
    private List<MyMarker> mMarkerList = new ArrayList<>();
    /**
     * Set to true when the keyboard search action fires.
     */
    private boolean isSearchVeh = false;
    /**
     * Records whether raising the keyboard closed the bottom popup, so lowering it can reopen the
     * popup for mCurImei.
     */
    private boolean isDismissBtm = false;
    /**
     * IMEI of the vehicle whose bottom popup was last opened. It filters GetCarDetail replies,
     * feeds the retry button and lets the keyboard listener reopen the same vehicle.
     */
    private String mCurImei;
    private LoadingView mBtmLoadingView;
    private TextView mBtmTvVehName;
    private TextView mBtmTvVehStatus;
    private TextView mBtmTvGpsTime;
    private TextView mBtmTvAddr;
    private TextView mBtmTvVehDetail;
    private TextView mBtmTvTrackCar;
    private TextView mBtmTvNavgation;
    private int index = 0;
    /**
     * Obtained from mMap in onActivityCreated. It also receives map status changes and taps on
     * markers that don't belong to a single searched vehicle.
     */
    ClusterManager mClusterManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration happens here and unregistration in onDestroy, so events are delivered for
        // the whole view lifetime, including before onActivityCreated has set up mMap.
        View view = inflater.inflate(R.layout.fragment_dealer_vehicle_location_v2, container, false);
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * The reply arrives in onEventMainThread as the QueryAllDevicePoint success flag, with this
     * method's caller string. It is sent again whenever the search box is emptied and on the
     * "refreshDeviceList" event.
     */
    private void getDeviceListInfo() {
        mSProxy.Method("QueryAllDevicePoint", mSp.getUserOrgId());
    }

    /**
     * The handler is bound by the annotation to eight view ids. A tap on the clear icon falls
     * through to default after resetting the box, which does nothing more.
     */
    @OnClick({R.id.main_home_foot_close, R.id.main_home_foot_see_addr, R.id.main_home_foot_before_car, R.id.main_home_foot_before_next,
            R.id.view_main_home_foot_orbit, R.id.view_main_home_foot_track, R.id.main_home_foot_arrow_down, R.id.iv_clear_et})
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            // Toggles the sliding panel. Its show or hide reaches onSilideBottomPanel, which sets
            // the same checkbox, so the arrow animation follows the panel.
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            // Only hides the panel title and remembers that it was closed.
            case R.id.main_home_foot_close:
                mBottomPanel.hidePanelTitle();
                isHidden = true;
                break;
            case R.id.view_main_home_foot_orbit:
                if (mCurrentDevice == null) {
                    break;
                }
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.vehicleName);
                bundle.putString("tripflag", mDevice.tripFlag);
                startActivity(DeviceHistoricalTrackActvitiy.class, bundle);
                break;
            case R.id.view_main_home_foot_track:
                if (mCurrentDevice == null) {
                    break;
                }
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.vehicleName);
                bundle.putString("speedType", mCurrentDevice.speed);
                bundle.putString("ActivationFlag", mCurrentDevice.activationFlag);
                bundle.putString("ExpireFlag", mCurrentDevice.expireFlag);
                bundle.putSerializable("arraylist", null);
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    bundle.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, bundle);
                break;
            case R.id.main_home_foot_before_next:
                break;
            // Steps back one entry only when the new index is still inside the list. For example,
            // with mShowDevice at 2 it becomes 1 and the detail of entry 1 is requested; at 0
            // nothing changes, but the button state is refreshed anyway.
            case R.id.main_home_foot_before_car:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mShowDevice--;
                    mDevice = mCurrentDevice;
                    showDeviceInfo(mAllDevices.get(mShowDevice).i);
                }
                controlChangeButton();
                break;
            // The link hides itself, and the address text then shows either a no-address message
            // or a loading message while Map.getAddress runs.
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.INVISIBLE);
                if (mCurrentDevice == null || mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                } else {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    // Falls back to the no-address text after 10 s unless the callback below
                    // answers with an address first.
                    mHandler.sendEmptyMessageDelayed(2, 10000);
                    if (mCurrentDevice != null && mCurrentDevice.getMyLatLng() != null) {
                        Map.getAddress(getActivity(), mCurrentDevice.getMyLatLng(), new OnGetAddressCallback() {
                            @Override
                            public void onGetAddress(String address, String addressDetail) {
                                // The fallback message is cancelled only for a non-empty answer.
                                // An empty answer blanks the loading text, and the fallback text
                                // replaces it 10 s later.
                                if (!address.isEmpty()) {
                                    mHandler.removeMessages(2);
                                }
                                mAddress.setText(address);
                            }
                        });

                    }
                }
                break;
            // Setting the text to empty also fires afterTextChanged, which hides the icon again
            // and reloads the full device list.
            case R.id.iv_clear_et:
                etSearchVeh.setText("");
                mIvClearEt.setVisibility(View.GONE);
            default:
                break;
        }
    }

    private void showDeviceInfo(DealerDeviceGpsInfo deviceInfo) {

    }

    /**
     * Shares the GetCarDetail request with getVehDetails, so its reply goes through the same
     * branch of onEventMainThread and only fills the popup when the IMEI equals mCurImei.
     */
    private void showDeviceInfo(String imei) {
        mSProxy.Method("GetCarDetail", imei);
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

    /**
     * The order matters here. The map and cluster manager must exist before the handler's fetch
     * can deliver a list to pointsTogether, and the posted messages only run after this method
     * returns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSp = SharedPre.getInstance(getContext());
        mMap = new Map();
        // mMapView is the view that mMap.getMap returns when given the layout's map container.
        mMapView = mMap.getMap(getActivity(), findViewById(R.id.map), savedInstanceState);
        mClusterManager = mMap.getClusterManager(getContext());
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnMapReadyCallback(this);
        mMap.showScaleControl(true);
        // Goes through code 1, which posts code 0, so the first fetch happens on a later main-loop
        // pass after mSp has been set just above.
        mHandler.sendEmptyMessage(1);
        // The 200 ms delay lets the layout attach before initView wires the panel and the control
        // view.
        mHandler.sendEmptyMessageDelayed(INIT_BOTTOM_PANEL, 200);
        initEtSearchVeh();
    }

    /**
     * Connects the search box to the server search and keeps the bottom popup out of the
     * keyboard's way.
     */
    private void initEtSearchVeh() {
        etSearchVeh.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = etSearchVeh.getText().toString().trim();
                    isSearchVeh = true;
                    searchVeh(key);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        etSearchVeh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box, whether by typing or through the clear icon, brings back the
                // full point list instead of the last search result.
                if (etSearchVeh.getText().toString().equals("")) {
                    mIvClearEt.setVisibility(View.GONE);
                    getDeviceListInfo();
                } else {
                    mIvClearEt.setVisibility(View.VISIBLE);
                }
            }
        });
        new SoftKeyBoardListener(getActivity()).setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Remembers whether a popup was actually open, so only a popup closed by the
                // keyboard comes back when the keyboard hides.
                boolean isDismiss = dismissBtmPopInfo();
                isDismissBtm = isDismiss;
            }

            @Override
            public void keyBoardHide(int height) {
                if (isDismissBtm) {
                    showInBtmDeviceInfo(mCurImei);
                }
            }
        });
    }

    /**
     * The keyword is trimmed by the caller. Results come back in onEventMainThread under the
     * QueryCompanyVehicleList flags with this method's caller string.
     */
    private void searchVeh(String key) {
        mSProxy.Method("QueryCompanyVehicleList", "1", "200", "ALL", key);
    }

    /**
     * EventBus calls a method with this name on the main thread, so view updates here need no
     * posting. Each branch is matched by flag, and the first two also by caller string, so replies
     * to other screens' requests are ignored.
     */
    public void onEventMainThread(EventBusModel e) {
        if (e.flag.equals(C.message.getSuccessFlag("QueryAllDevicePoint")) && e.caller.equals("DealerVehicleLocationFragment.getDeviceListInfo")) {
            if (e.getCode() == 0) {
                List<DealerDeviceGpsInfo> deviceGpsInfos = (List<DealerDeviceGpsInfo>) e.getData().getData();
                // On a non-zero code the cache is left as it was, and the map below is redrawn
                // from the previously cached list.
                mSp.putString("all_dealer_device", GsonUtil.GsonString(deviceGpsInfos));
            }
            // Clears all overlays and positions before the cluster items are rebuilt from the
            // cache.
            mMap.clear();
            mPoints.clear();
            switchDevice();
            pointsTogether();
        }
        // A success flag with a non-zero code shows the server's message, while a failure flag
        // shows a generic search-failed text.
        if (e.flag.equals(C.message.getSuccessFlag("QueryCompanyVehicleList")) && e.caller.equals("DealerVehicleLocationFragment.searchVeh")) {
            if (e.getCode() == 0) {
                showSearchPopwindow(e.getData());
            } else {
                showToast(e.getData().msg);
            }
        } else if (e.flag.equals(C.message.getFailureFlag("QueryCompanyVehicleList")) && e.caller.equals("DealerVehicleLocationFragment.searchVeh")) {
            showToast(getString(R.string.search_fail));
        }

        // Not filtered by caller, so replies for both showDeviceInfo and getVehDetails arrive
        // here. A reply for an IMEI other than mCurImei is dropped, which keeps a slow reply from
        // overwriting the popup of a newer tap.
        if (e.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel pm = e.getData();
            if (e.getCode() == 0) {
                if (!pm.isNullRecord) {
                    DeviceDetail vDevice = (DeviceDetail) pm.getData();
                    if (vDevice.imei.equals(mCurImei)) {
                        setBottomText(vDevice);
                    }
                } else {
                    mBtmLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                mBtmLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }
        } else if (e.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mBtmLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }
        // Lets other screens ask for the point list to be fetched again.
        if (e.flag.equals("refreshDeviceList")) {
            getDeviceListInfo();
        }
    }

    /**
     * Detail of the vehicle shown in the bottom popup. The navigation and track buttons read it
     * when tapped rather than when they were set up.
     */
    private DeviceDetail mCurDevice;

    /**
     * Fills the popup views created by showInBtmDeviceInfo, so it has to run after that method.
     * Hiding the loading view reveals the filled content.
     */
    private void setBottomText(DeviceDetail vDevice) {
        mCurDevice = vDevice;
        mBtmLoadingView.setVisibility(View.GONE);
        String vehName = vDevice.vehicleName;
        String driveName = vDevice.driverName;
        String gpsType = vDevice.status;
        String gpsTime = vDevice.gpsTime;
        String activationFlag = vDevice.activationFlag;
        String expireFlag = vDevice.expireFlag;
        String speedType = vDevice.speedType;
        MyLatLng rawLatLng = vDevice.getMyLatLng();
        // gpsConversion converts the raw coordinate before the address lookup. The vehicle label
        // prefers the driver name and falls back to the vehicle name when the driver name is
        // empty.
        MyLatLng vLatLng = rawLatLng.gpsConversion(rawLatLng);

        // 设置车辆名称
        if (!TextUtils.isEmpty(driveName)) {
            setTextOrEmpty(mBtmTvVehName, driveName);
        } else {
            setTextOrEmpty(mBtmTvVehName, vehName);
        }

        // 设置GPS时间
        setTextOrEmpty(mBtmTvGpsTime, gpsTime);

        // The address arrives asynchronously, so the other fields appear first and the address
        // line fills in later.
        Map.getAddress(getContext(), vLatLng, new OnGetAddressCallback() {
            @Override
            public void onGetAddress(String address, String addressDetail) {
                setTextOrEmpty(mBtmTvAddr, address);
            }
        });
        // Status text and colour come from the activation, expiry and status flags, checked in
        // that order.
        refreshDeviceStatus(activationFlag, expireFlag, gpsType, speedType);

        // The click listeners are replaced on every fill, so each button acts on the vehicle shown
        // most recently.
        mBtmTvNavgation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imei", mCurDevice.imei);
                startActivity(NavigationActivity.class, bundle);
            }
        });

        mBtmTvTrackCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imei", mCurDevice.imei);
                bundle.putString("devicename", mCurDevice.vehicleName);
                bundle.putString("speedType", mCurDevice.speedType);
                bundle.putString("ActivationFlag", mCurDevice.activationFlag);
                bundle.putString("ExpireFlag", mCurDevice.expireFlag);
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    bundle.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, bundle);
            }
        });

        // Unlike the other two buttons, this one uses the vDevice captured in this call.
        mBtmTvVehDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imei", vDevice.imei);
                startActivity(VehicleDetailActivity.class, bundle);
            }
        });
    }

    /**
     * Shows the search results in a dropdown list under the search bar. An empty result shows a
     * toast and opens no popup.
     */
    private void showSearchPopwindow(PackageModel<DealerVehicleInfo> data) {
        List<DealerVehicleBean> deviceList = data.getData().getDeviceList();
        if (deviceList.size() <= 0) {
            showToast(getString(R.string.search_veh_empty));
            return;
        }
        DealerVehicleSearchAdapter adapter = new DealerVehicleSearchAdapter(getContext(), deviceList);
        View contentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_search_veh, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_search_veh);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Width is 300 dp converted to pixels, and height is 300 passed as pixels. It is focusable
        // and closes on an outside touch.
        mPopupWindow = new PopupWindow(contentView, Functions.dip2px(getActivity(), 300), 300);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(findViewById(R.id.ll_search), Functions.dip2px(getActivity(), 10), Functions.dip2px(getActivity(), 0));

        adapter.setOnItemClick(new DealerVehicleSearchAdapter.CallBack() {
            @Override
            public void onClick(int position) {
                // The tapped row decides between drawing that one vehicle and rejecting it.
                DealerVehicleBean vPoint = deviceList.get(position);
                int vStatus = vPoint.getStatus();
                // A status of -1 is rejected with the not-active message. Any other value caches
                // the one vehicle, zooms to its converted position at level 17, clears the map and
                // draws just that marker.
                if (vStatus != -1) {
                    List<DealerVehicleBean> deviceInfoList = new ArrayList<>();
                    deviceInfoList.add(vPoint);
                    // Overwrites the cached full list with this single vehicle, so a later
                    // getDevice reads only this entry until the list is fetched again.
                    mSp.putString("all_dealer_device", GsonUtil.GsonString(deviceInfoList));
                    MyLatLng rawLatLng = vPoint.getMyLatLng();
                    MyLatLng vLatLng = rawLatLng.gpsConversion(rawLatLng);
                    if (vLatLng != null) {
                        mMap.animateCamera(new MyCameraUpdate().newLatLngZoom(vLatLng, 17f));
                    }
                    mMap.clear();
                    mPoints.clear();
                    refreshMaker(vPoint);
                    mPopupWindow.dismiss();
                } else {
                    showToast(getString(R.string.cur_device_not_active));
                }
            }
        });
    }

    /**
     * Runs once from the handler's INIT_BOTTOM_PANEL message. It wires the arrow checkbox, the
     * panel title and slide listeners, the underlined address link and the locate button of the
     * control view.
     */
    private void initView() {

        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSearchAddr.getPaint().setAntiAlias(true);
        /**
         * 设置查看地址的颜色
         */
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(getString(R.string.main_device_detail_search_addr));

        mMarkerView = new MarkerView(getActivity());
        tvTrace.setText(getString(R.string.common_trace));
        tvTrack.setText(getString(R.string.common_track));
        // The locate button recentres on the position last stored by onLocationResult through
        // GlobalData.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                mMap.location(GlobalData.getLatLng());
            }
        });
        mBottomPanel.setOnSilideBottomPanelListener(this);
    }

    /**
     * An unactivated device gets the unactivated label in grey. An activated but expired device
     * hides the panel title and leaves the status text empty. Otherwise status "0", "1" and "2"
     * choose the offline, stationary and driving labels with grey, red and driving colours, and
     * any other status leaves the text empty.
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String status, String speedType) {
        String status_text = "";
        if (activationFlag.equals("0")) {
            status_text = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {// 已经激活
            if (expireFlag.equals("0")) {// 设备已过期
                mBottomPanel.hidePanelTitle();
            } else {// 设备未过期
                mStaticTime.setVisibility(View.VISIBLE);
                switch (status) {
                    case "0":
                        status_text = "已离线";
                        mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_919191));
                        break;
                    case "1":
                        status_text = "静止中";
                        mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_ff4151));
                        break;
                    case "2":
                        status_text = "行驶中";
                        mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_item_state_going));
                        break;
                }
            }
        }
        // Runs in every branch, so the status view is always shown, even when its text is empty.
        setTextOrEmpty(mBtmTvVehStatus, status_text);
        mBtmTvVehStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Turns null into an empty string so a missing field clears the view instead of leaving old
     * text.
     */
    public void setTextOrEmpty(TextView tvView, String attr) {
        String text = (attr == null) ? "" : attr;
        tvView.setText(text);
    }

    /**
     * 移动地图中心使得设备图标显示在中心点
     */
    private void setMarkerCenter(MyLatLng position) {
        // Returns without moving the camera when the projection isn't available or no position is
        // given.
        MyProjection projection = mMap.getProjection();
        if (projection.mProjection == null || position == null) {
            return;
        }
        // Works in screen pixels so the offset can be derived from the height of the panel
        // content.
        Point point = projection.toScreenLocation(position);
        View infoLayer = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
        int infoLayerHeight = infoLayer.getHeight();
        // Before the first layout the height reads 0, so the view is measured unconstrained to get
        // its natural height.
        if (infoLayerHeight == 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            infoLayer.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredHeight = infoLayer.getMeasuredHeight();
            infoLayerHeight = measuredHeight;
        }
        // Moving the target down by half the panel height leaves the marker above the panel. For
        // example, a marker at y=800 with a 400 px panel gives a new centre at y=1000, so the
        // marker sits 200 px above screen centre.
        point.y = point.y + infoLayerHeight / 2;
        MyLatLng centerPosition = projection.fromScreenLocation(point);
        mMap.location(position);
        mMap.animateCamera(new MyCameraUpdate().newLatLng(centerPosition));
    }

    /**
     * Draws one labelled marker for a searched vehicle. Entries with no latitude or an empty
     * longitude are skipped.
     */
    private void refreshMaker(DealerVehicleBean deviceLocation) {
        if (deviceLocation == null || deviceLocation.lat == null || deviceLocation.lat.length() == 0 || deviceLocation.lng.length() == 0) {
            return;
        }
        // The coordinate goes through gpsConversion here, whereas pointsTogether passes the
        // cluster items their raw coordinates.
        MyLatLng rawLatLng = new MyLatLng(deviceLocation.latitudeAsDouble(), deviceLocation.longitudeAsDouble());
        MyLatLng finalVLatLng = rawLatLng.gpsConversion(rawLatLng);
        deviceLocation.latLng = finalVLatLng;
        deviceLocation.icon = deviceLocation.icon;
        deviceLocation.status = deviceLocation.status;
        mPoints.add(finalVLatLng);
        String plateNumber;
        // The label is the driver name when it is not null, and the IMEI otherwise.
        if (deviceLocation.driverName != null) {
            plateNumber = deviceLocation.driverName;
        } else {
            plateNumber = deviceLocation.imei;
        }
        String iconType;
        MarkerView markerView = new MarkerView(getActivity());
        // Status 0 draws grey and offline, status 1 draws red and static, and any other value
        // draws green and moving. The same choice picks the car icon through getIconRes.
        if (deviceLocation.status == 0) {
            markerView.setMarkerContent(plateNumber, R.drawable.common_grey_999999_radius_10, R.color.c_white);
            iconType = "offline";
        } else if (deviceLocation.status == 1) {
            markerView.setMarkerContent(plateNumber, R.drawable.common_red_radius_10, R.color.c_white);
            iconType = "static";
        } else {
            markerView.setMarkerContent(plateNumber, R.drawable.common_green_radius_10, R.color.c_white);
            iconType = "online";
        }

        markerView.setIcon(getIconRes(iconType));
        MyBitmapDescriptor bitmapDescriptor = new MyBitmapDescriptor(markerView);
        MyMarkerOptions myMarkerOptions = new MyMarkerOptions()
                .position(finalVLatLng)
                .icon(bitmapDescriptor);
        // When addMarker returns null the vehicle is drawn nowhere, and no tracking entry or click
        // handler is set up.
        MyMarker myMarker = mMap.addMarker(myMarkerOptions);
        if (myMarker != null) {
            Bundle bundle = new Bundle();
            // The IMEI is stored on the marker under the key "marker".
            bundle.putString("marker", deviceLocation.imei);
            myMarker.setExtraInfo(bundle);
            deviceLocation.marker = myMarker;
            mMarkerList.add(myMarker);

            // The marker view is only drawn into the icon, so taps come through the map; taps on
            // other markers stay with the cluster manager.
            mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(MyMarker marker) {
                    // Markers are compared by their wrapped mMarker. A tap on this vehicle centres
                    // it and opens its popup, and returning false leaves the map's own tap
                    // handling in place.
                    if (marker.mMarker != myMarker.mMarker) {
                        return mClusterManager.onMarkerClick(marker);
                    }
                    setMarkerCenter(finalVLatLng);
                    String imei = deviceLocation.imei;
                    mCurImei = imei;
                    showInBtmDeviceInfo(mCurImei);
                    return false;
                }
            });
        }

    }

    /**
     * Maps the three type strings to car drawables. Any other string keeps the offline icon.
     */
    private int getIconRes(String iconType) {
        int carIconRes = R.drawable.icon_map_car_offline;
        switch (iconType) {
            case "offline":
                carIconRes = R.drawable.icon_map_car_offline;
                break;
            case "static":
                carIconRes = R.drawable.icon_map_car_static;
                break;
            case "online":
                carIconRes = R.drawable.icon_map_car_move;
                break;
        }
        return carIconRes;
    }

    /**
     * Reloads mAllDevices from the cache and refreshes the battery view and the previous/next
     * buttons for the new list.
     */
    private void switchDevice() {
        getDevice();

        mHandler.sendEmptyMessage(3);
        if (mBatteryLayout.getVisibility() == View.VISIBLE) {
            mBatteryLayout.setVisibility(View.INVISIBLE);
        }
        controlChangeButton();
    }

    private void getDevice() {
        // The default empty string covers the case where nothing has been cached yet.
        String data = mSp.getString("all_dealer_device", "");
        Type listType = new TypeToken<List<DealerDeviceGpsInfo>>() {
        }.getType();
        // Invalid JSON in the cache makes fromJson throw instead of returning null.
        mAllDevices = new Gson().fromJson(data, listType);
        // 无缓存数据时解析结果为 null
        if (mAllDevices == null) {
            mAllDevices = new ArrayList<>();
        }
    }

    /**
     * 设备点聚合显示
     */
    private void pointsTogether() {
        // Rebuilds all cluster items from mAllDevices. An entry is skipped when it is null, when a
        // is null or empty, or when n is empty.
        mClusterManager.clearItems();
        List<ClusterItem> items = new ArrayList<>();
        for (DealerDeviceGpsInfo vBean : mAllDevices) {
            if (vBean == null || vBean.a == null || vBean.a.length() == 0 || vBean.n.length() == 0) {
                continue;
            }
            MyLatLng rawLatLng = new MyLatLng(vBean.latitudeAsDouble(), vBean.longitudeAsDouble());
            LatLng latLng = new LatLng(rawLatLng.latitude, rawLatLng.longitude);
            MyItem myItem = new MyItem(latLng, vBean);
            items.add(myItem);
        }
        mClusterManager.addItems(items);
        // The cluster manager receives both map status changes and marker taps. This replaces any
        // single-marker listener that refreshMaker set earlier.
        mMap.setOnMapStatusChangeCallBack(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                LatLng position = cluster.getPosition();
                // The zoom is truncated before one level is added, so tapping a cluster at 5.7
                // moves the camera to level 6 around the cluster's position.
                int currentZoom = (int) mMap.getZoom();
                mMap.moveCamera(MapStatusUpdateFactory.
                                newMapStatus(new MapStatus.Builder().target(position).zoom(currentZoom + 1).build()));

                return false;
            }
        });
        // A tapped item centres its vehicle above the panel, becomes the current IMEI and opens
        // the bottom popup, in that order.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
            @Override
            public boolean onClusterItemClick(MyItem myItem) {
                DealerDeviceGpsInfo mDealerVehicleBean = myItem.mDealerVehicleBean;
                MyLatLng myLatLng = mDealerVehicleBean.getMyLatLng();

                setMarkerCenter(myLatLng);
                String imei = mDealerVehicleBean.i;
                mCurImei = imei;
                showInBtmDeviceInfo(mCurImei);

                return false;
            }
        });

        // The first run uses a fixed target at zoom 5. Later runs build a status from the current
        // target and zoom, so a refresh does not move the camera. onMapLoaded also moves the
        // camera, so whichever of the two runs last sets the first view.
        if (isFirstCluster) {
            mMapStatus = new MapStatus.Builder()
                    .target(new LatLng(32.370244, 105.748209))
                    .zoom(5.0F)
                    .build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mMap.moveCamera(mapStatusUpdate);
            isFirstCluster = false;
        } else {
            float zoom = mMap.getZoom();
            LatLng latLng = mMap.getTarget().mLatLng;
            mMapStatus = new MapStatus.Builder()
                    .target(latLng)
                    .zoom(zoom)
                    .build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mMap.moveCamera(mapStatusUpdate);
        }
    }

    /**
     * When the popup is already showing, it is closed and shown again with its existing views.
     * Otherwise a new window is inflated and its views are looked up again. In both cases the
     * loading view covers the old content until the GetCarDetail reply fills it.
     */
    private void showInBtmDeviceInfo(String imei) {
        // The mBtm* fields point into the popup built here, so setBottomText and the retry handler
        // rely on this method having run at least once.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dlg_bottom_info, null);
            mPopWindow = new PopupWindow(getActivity());
            mPopWindow.setContentView(mPopView);
            mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopWindow.setBackgroundDrawable(null);
            ImageView ivClose = mPopView.findViewById(R.id.iv_close_bottom_info);
            mBtmLoadingView = mPopView.findViewById(R.id.common_loadingview);
            mBtmTvVehName = mPopView.findViewById(R.id.tv_veh_name);
            mBtmTvVehStatus = mPopView.findViewById(R.id.tv_veh_status);
            mBtmTvGpsTime = mPopView.findViewById(R.id.tv_gps_time);
            mBtmTvAddr = mPopView.findViewById(R.id.tv_veh_addr);
            mBtmTvVehDetail = mPopView.findViewById(R.id.tv_veh_detail);
            mBtmTvTrackCar = mPopView.findViewById(R.id.tv_track_car);
            mBtmTvNavgation = mPopView.findViewById(R.id.tv_navgation);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBtmPopInfo();
                }
            });
            mBtmLoadingView.setNetworkRetryListener(this);
        }
        mBtmLoadingView.setVisibility(View.VISIBLE);
        mPopWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
        // The IMEI passed in must equal mCurImei, or the reply will be dropped in
        // onEventMainThread.
        getVehDetails(imei);
    }

    /**
     * Returns whether a visible popup was closed, which the keyboard listener uses to decide
     * whether to reopen it.
     */
    private boolean dismissBtmPopInfo() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            return true;
        }
        return false;
    }

    private void getVehDetails(String imei) {
        mSProxy.Method("GetCarDetail", imei);
    }

    /**
     * Hands the map to the control view and sets the location listener. It then centres on the
     * current device when it has coordinates, or on the last known position otherwise, before
     * starting the device's own location display.
     */
    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.setOnLocationListener(this);
        // 设置中心点
        if (mCurrentDevice != null && mCurrentDevice.getMyLatLng() != null) {
            mMap.location(mCurrentDevice.getMyLatLng());
        } else {
            mMap.location(GlobalData.getLatLng());
        }
        mMap.setIsShowPhone(false);
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        mMap.myLocation();
    }

    /**
     * With three devices, index 0 disables previous and index 2 disables next. With an empty list,
     * size - 1 is -1, so next stays enabled at index 0.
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
     * Fits the camera to the bounds of every device that has a position.
     */
    private void showCenter() {
        List<MyLatLng> list = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        MyLatLng myLatLng;
        for (DealerDeviceGpsInfo device : mAllDevices) {
            myLatLng = device.getMyLatLng();
            if (myLatLng != null) {
                list.add(myLatLng);
                builder.include(myLatLng.mLatLng);
            }
        }
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        mMap.moveCamera(mMapStatusUpdate);
    }

    @Override
    public void initNavigationBar() {

    }

    /**
     * Stores the latest location globally and attaches the address to that stored object, which
     * the locate button and onMapReady read later.
     */
    @Override
    public void onLocationResult(MyLatLng location, String address) {
        GlobalData.setLatLng(location);
        GlobalData.getLatLng().address = address;
    }

    /**
     * The map's lifecycle is forwarded so it pauses and resumes with the fragment.
     */
    @Override
    public void onResume() {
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
        // Drops pending handler messages, such as the 10 s address fallback or the delayed panel
        // setup, so none of them touch views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Checking the arrow plays the down animation and unchecking plays the up animation. The
     * panorama switch toggles between full screen and a height taken from the control view's
     * padding.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.main_home_foot_arrow_down:
                if (b) {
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
                isPanoramaFullScreen = b;
                if (b) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
                    mPanoramaView.setLayoutParams(layoutParams);
                    mBottomPanel.hidePanelTitle();
                    mMapControlView.setVisibility(View.GONE);
                } else {
                    // The panorama view's height in the non-full-screen layout is the control
                    // view's top padding minus its default top padding. For example, a top padding
                    // of 300 with a default of 100 would give 200.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                            mMapControlView.getPaddingTop() - MapControlView.DEFAULTPADDINGTOP);
                    mPanoramaView.setLayoutParams(layoutParams);
                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Keeps the map controls above the panel title when it appears, without pushing them out of
     * the control view.
     */
    @Override
    public void onSlidBottomPanelTitleShow(int height) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
        animationDrawable.start();
        int mapControlViewHeight = mMapControlView.getMeasuredHeight();
        int mMapControlViewTotalHeight = mMapControlView.getChildViewTotalHeight();
        int temp = mapControlViewHeight - mMapControlViewTotalHeight;
        // For example, with a control view of 1000, children totalling 700 and a title of 400,
        // 1000 - 400 is below 700, so the bottom padding is the 300 left over. With a 200 title it
        // is 200 + 20 = 220.
        if (mapControlViewHeight - height < mMapControlViewTotalHeight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, temp);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, height + 20);
        }
    }

    /**
     * Adds one dot per page and marks the first as selected, so it relies on pageCount being at
     * least 1. curIndex records which dot to clear on the next page change.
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The old dot is cleared before the new one is marked, and curIndex is then updated,
            // so exactly one dot stays selected.
            @Override
            public void onPageSelected(int position) {
                // 取消圆点选中
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_normal);
                // 圆点选中
                mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                // 更新为当前页面
                curIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * While the panorama view is visible, the controls start one third of their height lower.
     * Otherwise they return to the default padding.
     */
    @Override
    public void onSlidBottomPanelTitleHide() {
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mMapControlView.getMeasuredHeight() / 3 + MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        }
    }

    @Override
    public void onSilideBottomPanel(boolean isSliding) {
        // CompoundButton calls its listener only when the state changes, so the arrow animation in
        // onCheckedChanged plays only on a real change.
        mFootArrowDownUp.setChecked(isSliding);
    }


    /**
     * Wraps one device entry as a cluster item. The position comes from its raw coordinates, and
     * the item keeps the entry so a tap can read the IMEI and position.
     */
    public class MyItem implements ClusterItem {
        LatLng mPosition;
        DealerDeviceGpsInfo mDealerVehicleBean;

        public MyItem(LatLng position, DealerDeviceGpsInfo dealerVehicleBean) {
            this.mPosition = position;
            this.mDealerVehicleBean = dealerVehicleBean;
        }

        @Override
        public LatLng getPosition() {
            return this.mPosition;
        }

        /**
         * Builds an icon-only marker. s equal to 0 gives the offline icon, 1 the static icon and
         * any other value the moving icon, and the label view is hidden.
         */
        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            MarkerView mvNew = new MarkerView(getActivity());
            String iconType;
            if (mDealerVehicleBean.s == 0) {
                iconType = "offline";
            } else if (mDealerVehicleBean.s == 1) {
                iconType = "static";
            } else {
                iconType = "online";
            }
            mvNew.setmTvVisiable(View.GONE);
            mvNew.setIcon(getIconRes(iconType));
            return BitmapDescriptorFactory.fromView(mvNew);
        }

    }

    /**
     * Repeats the detail request for the vehicle whose popup is open. The reply goes through the
     * same mCurImei check.
     */
    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetCarDetail", mCurImei);
    }

    /**
     * Moves the camera to zoom level 9 once the map has loaded.
     */
    @Override
    public void onMapLoaded() {
        MapStatus mapStatus = new MapStatus.Builder().zoom(9f).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mMap.moveCamera(mapStatusUpdate);
    }
}
