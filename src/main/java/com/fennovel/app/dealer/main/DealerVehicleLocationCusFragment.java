/*
 * Shows a dealer organisation's vehicles on a map, requesting either per-area vehicle counts or
 * individual vehicle points from the service proxy (mSProxy) depending on the zoom, and drawing
 * them as markers. Map status and zoom changes feed dealDevPointCluster, which turns the zoom into
 * a level from 1 to 4 and sends the matching request. Replies come back through EventBus in
 * onEventMainThread, which clears the map and either draws count markers or stores the points and
 * hands them to a ClusterManager. Tapping a vehicle, or picking one from the search popup, sets
 * mCurImei and opens a bottom popup filled from a GetCarDetail reply for that IMEI. The flags
 * isFirstCluster, isSearchVeh, isClearEtSearchVeh and isClickMarker, together with the static
 * mLastType, decide when a map change sends a new request.
 */
package com.fennovel.app.dealer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.dealer.MyItem;
import com.fennovel.app.dealer.adapter.DealerVehicleSearchAdapter;
import com.fennovel.app.dealer.entitys.DealerDevClusterInfo;
import com.fennovel.app.dealer.entitys.DealerVehicleBean;
import com.fennovel.app.dealer.entitys.DealerVehicleInfo;
import com.fennovel.app.entitys.DealerDeviceGpsInfo;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.DeviceHistoricalTrackActvitiy;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.NavigationActivity;
import com.fennovel.app.modules.device.PanoramaActivity;
import com.fennovel.app.modules.device.VehicleDetailActivity;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.app.utils.SoftKeyBoardListener;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.ClusterMarkerView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MapChange;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.clusterutil.clustering.Cluster;
import com.fennovel.map.clusterutil.clustering.ClusterManager;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnZoomChangeCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealerVehicleLocationCusFragment extends BaseFragment implements OnMapReadyCallback, OnLocationListener, CompoundButton.OnCheckedChangeListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnMapLoadedCallback {
    /**
     * 声明
     */
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.ll_top)
    LinearLayout llTop;
    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;
    @ViewInject(R.id.panorama_view)
    View mPanoramaView;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.et_search_veh)
    EditText etSearchVeh;
    @ViewInject(R.id.iv_clear_et)
    ImageView mIvClearEt;

    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;

    /**
     * 地图
     */
    private Map mMap;
    /**
     * Root view returned by the map wrapper for the R.id.map container. It is created in
     * onActivityCreated.
     */
    public View mMapView;
    private MapStatus mMapStatus;
    private MyCircleOverlay mCircleOverlay;

    /**
     * 地图地点
     */
    private LatLng mTarget;
    /**
     * Zoom and target from the most recent dealDevPointCluster call. pointsTogether falls back to
     * mTarget when the map reports no target.
     */
    private float mZoom;
    /**
     * 缩放级别
     */
    private int mFirLevel = 1;
    /**
     * Level numbers compared in dealDevPointCluster. Levels 1 to 3 request counts, and level 4
     * requests individual points.
     */
    private int mSecLevel = 2;
    private int mThiLevel = 3;
    private int mOthLevel = 4;

    /**
     * View
     */
    private DeviceDetail mDevice; // 选中设备

    private boolean isPanoramaFullScreen = false;
    private SharedPre mSp;
    private String mUserOrgId;
    private int mOrgId;

    /**
     * Positions of the markers drawn since the last map clear. It is filled by
     * refreshClusterMarker and refreshMaker and emptied wherever mMap.clear() is called.
     */
    List<MyLatLng> mPoints = new ArrayList<>();
    private DeviceDetail mCurrentDevice;
    private static final int HAVE_NEXT_OR_LAST_VEHICLE = 3;
    private static final int INIT_BOTTOM_PANEL = 10001;
    /**
     * Vehicles of the latest level-4 reply. getDevice refills this list from the
     * "all_dealer_device" preference.
     */
    private List<DealerDeviceGpsInfo> mAllDevices = new ArrayList();
    ClusterManager mClusterManager;
    private List<HashMap<String, Object>> mDatas;
    /**
     * Index into mAllDevices used by the previous-vehicle button. It is only ever decremented, and
     * never below 0.
     */
    private int mShowDevice = 0;
    /**
     * Zoom saved when level-4 points arrive. pointsTogether moves the camera back to this zoom
     * after the cluster items are rebuilt.
     */
    private float mLastZoom = 1;
    /**
     * Static, so its value outlives a single fragment instance. reset and showCenter set it back
     * to 0, which forces the next dealDevPointCluster call to send a request even at level 1.
     */
    private static int mLastType;
    private MarkerView mMarkerView;
    /**
     * Set by setMarkerCenter just before its camera move. The next status-finish or zoom callback
     * clears it instead of sending a request, so centring a tapped vehicle does not reload the
     * markers.
     */
    private boolean isClickMarker = false;
    /**
     * Detail of the vehicle shown in the bottom popup, set by setBottomText. The panorama button
     * and the popup's navigation and tracking actions read it.
     */
    private DeviceDetail mCurDevice;
    ClusterMarkerView vMarkerView;
    private LoadingView mBtmLoadingView;
    private TextView mBtmTvVehName;
    private TextView mBtmTvVehStatus;
    private TextView mBtmTvGpsTime;
    private TextView mBtmTvAddr;
    private TextView mBtmTvNavgation;
    private TextView mBtmTvTrackCar;
    private TextView mBtmTvVehDetail;
    /**
     * Set when the search box is emptied. The next onMapStatusChange then sends a request even
     * after the first-change pass has already run.
     */
    private boolean isClearEtSearchVeh=false;

    /**
     * Inflates the layout and registers this fragment for onEventMainThread callbacks. The
     * registration is undone in onDestroy.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dealer_vehicle_location_v2, container, false);
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * 获取设备列表
     */
    private void getDeviceListInfo() {
        // Sends the device-point query for the user's organisation id. It runs from handler
        // message 0 and from the "refreshDeviceList" event.
        mSProxy.Method("QueryAllDevicePoint", mSp.getUserOrgId());
    }

    @Override
    public void initNavigationBar() {

    }

    /**
     * Click handler for the views whose ids are listed in this annotation. Each id is matched
     * inside the switch by its R.id constant.
     */
    @OnClick({2131298627, 2131298630, 2131298628, 2131298644, 2131298651, 2131300375, 2131300374, 2131298629,
            2131298295, 2131298141})
    public void onClick(View v) {
        // Ids without a case fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.id_turn_panorama:
                // Repeated quick taps are dropped, so one burst of taps opens only one panorama
                // screen.
                if (Functions.isFastClick()) {
                    return;
                }
                // The panorama needs the location of the vehicle now in the bottom popup. If no
                // vehicle detail has loaded yet, a toast is shown instead.
                if (mCurDevice != null) {
                    Intent intent1 = new Intent(getActivity(), PanoramaActivity.class);
                    intent1.putExtra("DeviceLocation", mCurDevice.getMyLatLng());
                    startActivity(intent1);
                } else {
                    showToast(getString(R.string.no_fullview));
                }
                break;
            case R.id.iv_clear_et:

                // Setting empty text fires afterTextChanged. That call leaves search mode and
                // recentres the map, so this case only needs to hide the clear icon.
                etSearchVeh.setText("");
                mIvClearEt.setVisibility(View.GONE);

                break;
            case R.id.main_home_foot_arrow_down:
                // Toggles the slide panel. onSilideBottomPanel then syncs the arrow checkbox with
                // the new state.
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_before_car:
                // The battery row is hidden while the panel switches to another vehicle.
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                // Steps back only when the previous index is in range. For example, with
                // mShowDevice at 2 and five devices, the index becomes 1 and the detail for
                // mAllDevices[1].i is requested.
                if (mShowDevice - 1 >= 0) {
                    if (mShowDevice - 1 < mAllDevices.size()) {
                        mShowDevice--;
                        mDevice = mCurrentDevice;
                        showDeviceInfo(mAllDevices.get(mShowDevice).i);
                    }
                }


                break;
            case R.id.main_home_foot_close:
                mBottomPanel.hidePanelTitle();
                break;
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.INVISIBLE);
                // With no usable coordinates, the no-address text is shown at once and no lookup
                // or timeout is scheduled.
                if (mCurrentDevice == null || mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    return;
                }
                mAddress.setVisibility(View.VISIBLE);
                mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                // Message 2 sets the no-address text after 10 s unless an address arrives first.
                mHandler.sendEmptyMessageDelayed(2, 10000);
                if (mCurrentDevice != null && mCurrentDevice.getMyLatLng() != null) {
                    // The address lookup is asynchronous. A non-empty result cancels the pending
                    // timeout message, while an empty result still overwrites the "loading" text
                    // with an empty string.
                    Map.getAddress(getActivity(), mCurrentDevice.getMyLatLng(), new OnGetAddressCallback() {
                        @Override
                        public void onGetAddress(String addr, String addrDetail) {
                            if (!addr.isEmpty()) {
                                mHandler.removeMessages(2);
                            }
                            mAddress.setText(addr);
                        }
                    });
                }
                break;
            case R.id.view_main_home_foot_orbit:
                // Historical track needs both the selected device and mDevice, because the trip
                // flag comes from mDevice.
                if (mCurrentDevice == null || mDevice == null) {
                    break;
                }
                Bundle item = new Bundle();
                item.putString("imei", mCurrentDevice.imei);
                item.putString("devicename", mCurrentDevice.vehicleName);
                item.putString("tripflag", mDevice.tripFlag);
                startActivity(DeviceHistoricalTrackActvitiy.class, item);
                break;
            case R.id.view_main_home_foot_track:
                // Live tracking needs only the selected device. The user id is added only when a
                // logged-in user with an id exists.
                if (mCurrentDevice == null) {
                    break;
                }
                Bundle itemTrace = new Bundle();
                itemTrace.putString("imei", mCurrentDevice.imei);
                itemTrace.putString("devicename", mCurrentDevice.vehicleName);
                itemTrace.putString("speedType", mCurrentDevice.speed);
                itemTrace.putString("ActivationFlag", mCurrentDevice.activationFlag);
                itemTrace.putString("ExpireFlag", mCurrentDevice.expireFlag);
                // An explicit null list is put under "arraylist" so the key exists in the bundle.
                itemTrace.putSerializable("arraylist", null);
                if (GlobalData.getUser() != null) {
                    if (GlobalData.getUser().id != null) {
                        itemTrace.putSerializable("userid", GlobalData.getUser().id);
                    }
                }
                startActivity(DeviceTrackActivity.class, itemTrace);
                break;
        }
    }

    /***
     * 获取下一台或者上一台车辆的详情信息
     *
     * @param imei 设备编号
     */
    private void showDeviceInfo(String imei) {
        // Uses the same GetCarDetail request as the bottom popup. The reply is therefore handled
        // by the same branch of onEventMainThread and applied only if its IMEI matches mCurImei.
        mSProxy.Method("GetCarDetail", imei);
    }

    /***
     * 设置全景按钮是否可见
     *
     * @param flag 是否可见
     */
    private void showPanoramaView(boolean flag) {
        // Shows or hides the panorama button on the map control view. It is shown whenever the
        // bottom popup opens and hidden when it is dismissed.
        mMapControlView.setTurnPanoramaVisiable(flag);
    }

    @Override
    public void initImmersionBar() {
        // White status bar that picks dark or light icons automatically, with the layout fitted to
        // the system windows and the navigation bar left untouched.
        ImmersionBar.with(this).barColor(R.color.c_white).autoStatusBarDarkModeEnable(true).fitsSystemWindows(true).autoNavigationBarDarkModeEnable(false).navigationBarEnable(false).init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preferences must exist before mUserOrgId is read below, and before any request that uses
        // the organisation id.
        mSp = SharedPre.getInstance(getContext());
        mMap = new Map();
        // Creates the map inside the R.id.map container and forwards the saved state. Lifecycle
        // calls are forwarded to mMap in onResume, onPause and onDestroy.
        mMapView = mMap.getMap(getActivity(), findViewById(R.id.map), savedInstanceState);
        // The cluster manager comes from the same map wrapper, so its markers are drawn on this
        // map.
        mClusterManager = mMap.getClusterManager(getContext());

        mUserOrgId = mSp.getUserOrgId();

        // pointsTogether hands map status changes to the cluster manager. When the cluster manager
        // reports a zoom, initMapChange puts this fragment's own status listener back.
        mClusterManager.setOnZoomCallBack(new OnZoomChangeCallback() {
            @Override
            public void zoomCallBack(MapChange camera) {
                LogUtil.e("onActivityCreated---zoomCallBack");
                initMapChange();
                // A zoom caused by centring a tapped marker only clears the flag. Otherwise, a
                // request is sent unless the previous level was 4, where the cluster manager
                // already holds the points.
                if (isClickMarker) {
                    isClickMarker = false;
                } else if (mLastType != mOthLevel) {

                    dealDevPointCluster(camera);
                }

            }
        });

        // onMapLoaded centres the map on its default view. onMapReady attaches the controls and
        // starts locating.
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnMapReadyCallback(this);
        mMap.showScaleControl(true);

        // Posted with a 200 ms delay so the view-injected control view exists when initView
        // installs its location callback.
        mHandler.sendEmptyMessageDelayed(INIT_BOTTOM_PANEL, 200);

        // Wires the search box: the IME search action, the text watcher and the soft-keyboard
        // listener.
        initEtSearchVeh();
    }

    /**
     * 监听地图状态改变
     */
    private void initMapChange() {
        // Replaces any status listener on the map with this fragment's own. It is called from
        // onMapReady and again after each cluster-manager zoom.
        mMap.setOnMapStatusChangeCallBack(new OnMapStatusChangeCallBack() {
            @Override
            public void onMapStatusChangeStart(MapChange camera) {

            }

            @Override
            public void onMapStatusChange(MapChange camera) {

                // During a gesture, a request is sent only for the first change after startup, or
                // the first change after the search box was emptied. Both flags are then cleared,
                // so later changes wait for onMapStatusChangeFinish.
                if (isFirstCluster||isClearEtSearchVeh) {
                    LogUtil.e("cjk", "initMapChange()---onMapStatusChange");
                    dealDevPointCluster(camera);
                    isFirstCluster = false;
                    isClearEtSearchVeh = false;
                }

            }

            @Override
            public void onMapStatusChangeFinish(MapChange camera) {
                LogUtil.e("cjk", "initMapChange()---onMapStatusChangeFinish");
                // Skips exactly one finished change after a marker tap, because setMarkerCenter's
                // camera animation would otherwise reload the markers.
                if (isClickMarker) {
                    isClickMarker = false;
                } else {
                    dealDevPointCluster(camera);
                }
            }
        });
    }

    /**
     * 地图状态发生改变处理聚合点
     */
    private void dealDevPointCluster(MapChange mapChange) {
        // Without a projection, the screen corners cannot be turned into coordinates, so no
        // request is made.
        if (mMap.getProjection().mProjection == null) {
            return;
        }
        // While a searched vehicle is shown, map changes are ignored so no reply clears its
        // marker. Emptying the search box ends this mode.
        if (!isSearchVeh) {
            mZoom = mapChange.zoom;
            mTarget = mapChange.target;
            int level = 0;
            // Zoom-to-level mapping. For example, 6.5 gives level 1, 9 gives level 2, 12 gives
            // level 3 and 15.2 gives level 4. A boundary value such as 10 stays in the lower
            // level.
            if (mZoom <= 7) {
                level = mFirLevel;
            } else if (mZoom <= 10) {
                level = mSecLevel;
            } else if (mZoom <= 14) {
                level = mThiLevel;
            } else {
                level = mOthLevel;
            }
            // Skips the request only when both the previous and the new level are 1, because the
            // level-1 view is whole-organisation data that does not depend on what is on screen.
            // Any other case, including staying at level 2, 3 or 4, sends a request.
            if (mLastType != level || mLastType >= mSecLevel) {
                // Level 1 asks for counts without bounds. Levels 2 and 3 ask for counts limited to
                // the visible corners, and level 4 asks for the individual points on screen.
                if (level < mSecLevel) {
                    getClusterData(level, null, null);
                } else if (level <= mThiLevel) {
                    final List<MyLatLng> screenLatLng = getScreenLatLng();
                    getClusterData(level, screenLatLng.get(0), screenLatLng.get(1));
                } else {
                    final List<MyLatLng> screenLatLng = getScreenLatLng();
                    getChildPointData(level, screenLatLng.get(0), screenLatLng.get(1));
                }
            }
            // mLastType is recorded even when no request was sent, so the next call compares
            // against the current level.
            mLastType = level;
            LogUtil.e("cjk", "dealDevPointCluster()---mLastType=" + mLastType + "  zoom" + mZoom);
        }

    }

    /**
     * 获取mark
     *
     * @param level 1级：zoom <= 7；2级：7 < zoom <= 10；3级：10 < zoom <= 14；4级：zoom > 14
     */
    private void getClusterData(int level, MyLatLng northeast, MyLatLng southwest) {
        // Only the unbounded form shows the progress dialog. Bounded requests update quietly while
        // the user pans.
        if (northeast == null || southwest == null) {
            showProgressDialog("请稍后");
            mSProxy.Method("QueryVehicleNumOrPoint", mUserOrgId, "" + level);
        } else if (northeast != null && southwest != null) {
            // The first corner is the top-right point from getScreenLatLng and the second is the
            // bottom-left.
            double endLat = northeast.mLatLng.latitude;
            double startLng = northeast.mLatLng.longitude;
            double startLat = southwest.mLatLng.latitude;
            double endLng = southwest.mLatLng.longitude;
            // Arguments after the level are: top-right longitude, top-right latitude, bottom-left
            // longitude, bottom-left latitude.
            mSProxy.Method("QueryVehicleNumOrPoint", mUserOrgId, "" + level, "" + startLng, "" + endLat, "" + endLng, "" + startLat);
        }
    }

    /**
     * 获取每个点的信息
     *
     * @param northeast 可视区域右上角经纬度
     * @param southwest 可视区域左下角经纬度
     */
    private void getChildPointData(int level, MyLatLng northeast, MyLatLng southwest) {
        // Same corner layout and argument order as the bounded form of getClusterData. Both
        // corners must be non-null.
        double endLat = northeast.mLatLng.latitude;
        double startLng = northeast.mLatLng.longitude;
        double startLat = southwest.mLatLng.latitude;
        double endLng = southwest.mLatLng.longitude;

        mSProxy.Method("QueryVehiclePoints", mUserOrgId, "" + level, "" + startLng, "" + endLat, "" + endLng, "" + startLat);
    }

    /**
     * Searching, clearing and keyboard visibility all drive the bottom popup and the search mode.
     */
    private void initEtSearchVeh() {
        etSearchVeh.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. A blank or whitespace-only query shows a hint
                // instead of being sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = etSearchVeh.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        searchVeh(s);
                    } else {
                        showToast("请输入车主姓名或IMEI");
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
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
                // Emptying the box ends search mode, marks the next map change for a new request,
                // closes the bottom popup and recentres the map. That recentring is what produces
                // the map change.
                if (etSearchVeh.getText().toString().equals("")) {
                    mIvClearEt.setVisibility(View.GONE);
                    isSearchVeh=false;
                    isClearEtSearchVeh=true;
                    dismissBtmPopInfo();
                    showCenter();
                } else {
                    mIvClearEt.setVisibility(View.VISIBLE);
                }
            }
        });

        // When the keyboard opens, the popup is closed and the result is remembered. When the
        // keyboard closes, the popup is reopened for mCurImei only if it had actually been open.
        new SoftKeyBoardListener(getActivity()).setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                boolean b = dismissBtmPopInfo();
                isDismissBtm = b;
            }

            @Override
            public void keyBoardHide(int height) {
                if (isDismissBtm) {
                    showInBtmDeviceInfo(mCurImei);
                }
            }
        });
    }

    private void searchVeh(String s) {
        // Asks for the first page of up to 200 vehicles of any status matching the text. The reply
        // is recognised by the caller string "DealerVehicleLocationCusFragment.searchVeh".
        mSProxy.Method("QueryCompanyVehicleList", "1", "200", "ALL", s);
    }

    /**
     * Called on the main thread for each posted EventBusModel. Each block matches one request by
     * its success or failure flag, and most also check the caller, so replies to other screens'
     * requests are ignored.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("QueryVehicleNumOrPoint")) && event.caller.contains("getClusterData")) {
            if (event.getCode() == 0) {
                PackageModel info = event.getData();
                // Count replies replace everything: cluster items, map overlays and recorded
                // points are cleared before one count marker per entry is drawn.
                mClusterManager.clearItems();
                mMap.clear();
                mPoints.clear();
                if (!info.isNullRecord) {
                    List<DealerDevClusterInfo> data = (List<DealerDevClusterInfo>) info.getData();
                    if (data != null && data.size() > 0) {
                        for (DealerDevClusterInfo item : data) {
                            refreshClusterMarker(item);
                        }
                    }
                    closeProgressDialog();
                } else {
                    closeProgressDialog();
                }
            } else {
                closeProgressDialog();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("QueryVehicleNumOrPoint")) && event.caller.contains("getClusterData")) {
            closeProgressDialog();
        }

        if (event.flag.equals(C.message.getSuccessFlag("QueryVehiclePoints")) && event.caller.contains("getChildPointData")) {
            if (event.getCode() == 0) {
                PackageModel info = event.getData();
                mClusterManager.clearItems();
                // Remembers the zoom at which these points were requested, so pointsTogether can
                // restore it after rebuilding the clusters.
                mLastZoom = mZoom;
                mMap.clear();
                mPoints.clear();
                if (!info.isNullRecord) {
                    List<DealerDeviceGpsInfo> data = (List<DealerDeviceGpsInfo>) info.getData();
                    if (data != null && data.size() > 0) {
                        // The points are stored as JSON in preferences. switchDevice reads them
                        // back into mAllDevices, and pointsTogether then clusters them, so this
                        // order matters.
                        mSp.putString("all_dealer_device", GsonUtil.GsonString(data));
                        switchDevice();
                        pointsTogether();
                        closeProgressDialog();

                    }
                } else {
                    closeProgressDialog();
                }
            } else {
                closeProgressDialog();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("QueryVehiclePoints")) && event.caller.contains("getChildPointData")) {
            closeProgressDialog();
        }

        // Matched by flag only, without a caller check, so both the bottom popup and the
        // previous-vehicle button land here.
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel info = event.getData();
            if (event.getCode() == 0) {
                if (!info.isNullRecord) {
                    DeviceDetail detail = (DeviceDetail) info.getData();
                    // Replies for any other IMEI are dropped. A slow reply for a vehicle tapped
                    // earlier therefore cannot overwrite the popup of the vehicle tapped since.
                    if (detail.imei.equals(mCurImei)) {
                        setBottomText(detail);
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
        // A non-zero code shows the server message. An empty list is handled inside
        // showSearchPopwindow.
        if (event.flag.equals(C.message.getSuccessFlag("QueryCompanyVehicleList")) && event.caller.equals("DealerVehicleLocationCusFragment.searchVeh")) {

            if (event.getCode() == 0) {
                showSearchPopwindow(event.getData());
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("QueryCompanyVehicleList")) && event.caller.equals("DealerVehicleLocationCusFragment.searchVeh")) {
            showToast(getString(R.string.search_fail));
        } else if (event.flag.equals("refreshDeviceList")) {
            getDeviceListInfo();
        }


    }


    /**
     * 添加设备标注点
     */
    private void refreshMaker(DealerDeviceGpsInfo vehicleBeanI) {
        // Draws one icon-only vehicle marker: the text label is hidden and the icon follows the
        // status code s.
        MarkerView markerView = new MarkerView(getActivity());
        // s equal to 0 gives the offline icon, 1 gives static, and any other value gives moving.
        String name = vehicleBeanI.s == 0 ? "offline" : vehicleBeanI.s == 1 ? "static" : "online";
        markerView.setmTvVisiable(View.GONE);
        int res = getIconRes(name);
        markerView.setIcon(res);
        // Uses the stored coordinates as they are, without the GPS conversion that the
        // DealerVehicleBean overload applies.
        MyLatLng latLng1 = vehicleBeanI.getMyLatLng();
        LatLng latLng = latLng1.mLatLng;
        MyBitmapDescriptor descriptor = new MyBitmapDescriptor(markerView);
        MyMarkerOptions markerOptions = new MyMarkerOptions().position(latLng1).icon(descriptor);
        MyMarker marker = mMap.addMarker(markerOptions);
        if (marker != null) {
            marker.setExtraInfo(new Bundle());
            mMarkerList.add(marker);
        }


    }

    /**
     * 刷新 点集合
     */
    private void refreshClusterMarker(DealerDevClusterInfo info) {
        // Entries with a missing or empty latitude, or an empty longitude, are skipped silently.
        if (info == null || info.lat == null || info.lat.length() == 0 || info.lng.length() == 0) {
            return;
        }
        String count = info.getDeviceCount() + "";

        // The position is kept on the entry and in mPoints, and the drawn marker is stored back on
        // the entry as well.
        MyLatLng poi1 = new MyLatLng(info.latitudeAsDouble(), info.longitudeAsDouble());
        info.latLng = poi1;
        mPoints.add(info.latLng);

        vMarkerView = new ClusterMarkerView(MainApplication.getInstance().getApplicationContext());
        vMarkerView.setMarkerCount(count);

        // The descriptor is read out of the weak reference straight away for the marker options.
        // After the marker is added, both the reference and vMarkerView are cleared.
        WeakReference<MyBitmapDescriptor> descriptorWeakReference = new WeakReference(new MyBitmapDescriptor(vMarkerView));

        MyMarkerOptions option = new MyMarkerOptions().position(poi1).icon(descriptorWeakReference.get());
        MyMarker marker = mMap.addMarker(option);
        if (marker != null) {
            marker.setExtraInfo(new Bundle());
            info.marker = marker;
            mMarkerList.add(marker);
        }
        descriptorWeakReference.clear();
        vMarkerView = null;
    }

    /**
     * 将点进行整合聚类
     */
    private void pointsTogether() {
        // Rebuilds the cluster items from mAllDevices each time, so only the latest level-4 reply
        // is clustered.
        mClusterManager.clearItems();

        List<MyItem> items = new ArrayList<MyItem>();
        for (DealerDeviceGpsInfo dealerVehicleBean : mAllDevices) {
            // Skips null entries, entries whose a is null or empty, and entries whose n is empty.
            if (dealerVehicleBean == null || dealerVehicleBean.a == null || dealerVehicleBean.a.length() == 0 || dealerVehicleBean.n.length() == 0) {
                continue;
            }
            MyLatLng latLng1 = new MyLatLng(dealerVehicleBean.latitudeAsDouble(), dealerVehicleBean.longitudeAsDouble());
            LatLng latLng = new LatLng(latLng1.latitude, latLng1.longitude);
            MyItem myItem = new MyItem(latLng, dealerVehicleBean);
            items.add(myItem);
        }
        // The fragment hands status changes and marker clicks to the cluster manager here. The
        // zoom callback set in onActivityCreated later restores the fragment's own status
        // listener.
        mClusterManager.addItems(items);
        mMap.setOnMapStatusChangeCallBack(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                LatLng position = cluster.getPosition();
                // Zooms one whole level in on a tapped cluster, with the current zoom truncated
                // first. For example, 15.6 becomes 15 and the camera moves to 16 centred on the
                // cluster.
                int zoom = (int) mMap.getZoom();
                mMap.moveCamera(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(position).zoom(zoom + 1).build()));
                return false;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {

            @Override
            public boolean onClusterItemClick(MyItem item) {
                DealerDeviceGpsInfo vchicleBean = item.mDealerVehicleBean;
                MyLatLng latLng = vchicleBean.getMyLatLng();
                setMarkerCenter(latLng);
                String vtId = vchicleBean.i;
                // The tapped IMEI becomes mCurImei before the popup requests details, so the
                // GetCarDetail reply passes the IMEI check.
                mCurImei = vtId;
                showInBtmDeviceInfo(vtId);
                return false;
            }
        });

        // Keeps the current map centre, or mTarget if the map has none, and reapplies mLastZoom,
        // so the view stays in place after the points are rebuilt.
        MyLatLng target = mMap.getTarget();
        LatLng lng = target == null ? mTarget : target.mLatLng;
        mMapStatus = new MapStatus.Builder().target(lng).zoom(mLastZoom).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.moveCamera(mapStatusUpdate);

    }

    /**
     * Fills the bottom popup from a detail reply and rebinds its action buttons, so each button
     * acts on the vehicle now shown.
     */
    private void setBottomText(DeviceDetail detail) {
        mCurDevice = detail;
        mBtmLoadingView.setVisibility(View.GONE);

        String vehicleName = detail.vehicleName;
        String driverName = detail.driverName;
        String status = detail.status;
        String gpsTime = detail.gpsTime;
        String activationFlag = detail.activationFlag;
        String expireFlag = detail.expireFlag;
        String speedType = detail.speedType;
        MyLatLng dLatLng = detail.getMyLatLng();
        // Only the GPS-converted position is used, for the address lookup.
        MyLatLng latLng = dLatLng.gpsConversion(dLatLng);

        // The driver name is preferred over the vehicle name. Null values are shown as empty text.
        setTextOrEmpty(mBtmTvVehName, TextUtils.isEmpty(driverName) ? vehicleName : driverName);
        setTextOrEmpty(mBtmTvGpsTime, gpsTime);

        // The address arrives asynchronously and fills the address line when it comes. No timeout
        // applies here.
        Map.getAddress(getContext(), latLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String address, String addressDetail) {
                        setTextOrEmpty(mBtmTvAddr, address);
                    }
                }
        );

        // All four flags are passed as strings. activationFlag and expireFlag must be non-null,
        // because they are compared with equals.
        refreshDeviceStatus(activationFlag, expireFlag, status, speedType);

        // The navigation and tracking buttons read mCurDevice when tapped, so they use whichever
        // detail was loaded last.
        mBtmTvNavgation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle item = new Bundle();
                item.putString("imei", mCurDevice.imei);
                startActivity(NavigationActivity.class, item);
            }
        });
        mBtmTvTrackCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle itemTrace = new Bundle();
                String name =mCurDevice.driverName;
                String vehicleName1 =TextUtils.isEmpty(name)?mCurDevice.vehicleName:name;

                itemTrace.putString("imei", mCurDevice.imei);
                itemTrace.putString("devicename", vehicleName1);
                itemTrace.putString("speedType",mCurDevice.speedType);
                itemTrace.putString("ActivationFlag",  mCurDevice.activationFlag);
                itemTrace.putString("ExpireFlag", mCurDevice.expireFlag);
                if (GlobalData.getUser() != null) {
                    if (GlobalData.getUser().id != null) {
                        itemTrace.putSerializable("userid", GlobalData.getUser().id);
                    }
                }
                startActivity(DeviceTrackActivity.class, itemTrace);
            }
        });

        // The detail button captures this call's detail object rather than reading mCurDevice.
        mBtmTvVehDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle itemTrace = new Bundle();
                itemTrace.putString("imei", detail.imei);
                startActivity(VehicleDetailActivity.class, itemTrace);
            }
        });


    }

    /**
     * Popup listing search results. It is replaced each time results arrive.
     */
    private PopupWindow mPopupWindow;
    /**
     * True until the first onMapStatusChange has sent a request. reset sets it back to true.
     */
    private boolean isFirstCluster = true;
    /**
     * While true, dealDevPointCluster does nothing, so the searched vehicle's marker stays alone
     * on the map.
     */
    private boolean isSearchVeh = false;
    /**
     * Remembers whether the bottom popup was open when the soft keyboard appeared.
     */
    private boolean isDismissBtm = false;

    /**
     * Lists search results in a dropdown below the search bar. Picking one shows that vehicle
     * alone on the map and opens its details.
     */
    private void showSearchPopwindow(PackageModel<DealerVehicleInfo> data) {
        List<DealerVehicleBean> deviceList = data.getData().getDeviceList();
        // An empty result list shows a toast and opens no popup.
        if (deviceList.size() <= 0) {
            showToast(getString(R.string.search_veh_empty));
            return;
        }
        DealerVehicleSearchAdapter adapter = new DealerVehicleSearchAdapter(getActivity(), deviceList);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_search_veh, null);

        RecyclerView rvSearchVeh = (RecyclerView) v.findViewById(R.id.rv_search_veh);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        rvSearchVeh.setAdapter(adapter);
        rvSearchVeh.setLayoutManager(lm);

        // The width is 300 dp converted to pixels, while the height of 300 is passed as pixels
        // directly.
        mPopupWindow = new PopupWindow(v, Functions.dip2px(getActivity(), 300.0f), 300);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        // Anchored below R.id.ll_search, offset 10 dp to the right.
        mPopupWindow.showAsDropDown(findViewById(R.id.ll_search), Functions.dip2px(getActivity(), 10.0f), Functions.dip2px(getActivity(), 0.0f));
        adapter.setOnItemClick(new DealerVehicleSearchAdapter.CallBack() {
            @Override
            public void onClick(int position) {
                DealerVehicleBean dealerVehicle = deviceList.get(position);
                // Entries with status -1 are refused with the cur_device_not_active message.
                if (dealerVehicle.getStatus() != -1) {
                    List<DealerVehicleBean> list=new ArrayList<>();
                    list.add(dealerVehicle);
                    // The chosen vehicle is saved as a one-element list under the same key that
                    // level-4 replies use.
                    mSp.putString("all_dealer_device", GsonUtil.GsonString(list));
                    MyLatLng location1 = dealerVehicle.getMyLatLng();
                    MyLatLng location = location1.gpsConversion(location1);
                    if (location != null) {
                        // Flies to the converted position at zoom 17. The map is then cleared and
                        // a single marker is drawn.
                        mMap.animateCamera(new MyCameraUpdate().newLatLngZoom(location, 17));
                    }
                    mMap.clear();
                    mPoints.clear();
                    // Set before drawing, so the camera change that follows does not trigger a
                    // request that would clear this marker.
                    isSearchVeh = true;
                    // This overload also sets mCurImei and opens the bottom popup for the vehicle.
                    refreshMaker(dealerVehicle);

                    mPopupWindow.dismiss();
                } else {
                    showToast(getString(R.string.cur_device_not_active));
                }

            }
        });
    }


    /**
     * The locate button centres the map on the last location held in GlobalData, which
     * onLocationResult keeps up to date.
     */
    private void initView() {
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                mMap.location(GlobalData.getLatLng());
            }
        });

    }

    /**
     * 刷新设备状态
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String status, String speedType) {
        // Stays empty for unactivated devices without a language string, for expired ones, and for
        // status codes other than 0, 1 and 2.
        String statusString = "";
        // Unactivated takes precedence. For activated devices, expireFlag "0" greys the badge and
        // leaves the status text empty.
        if (activationFlag.equals("0")) {
//            未激活设备
            statusString = mLanguageUtil.getString("main_device_status_unactivated");
            mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_919191));
        } else {
            if (expireFlag.equals("0")) {
                mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_919191));
            } else {
                // For an active, unexpired device with status "2", the badge gets the driving
                // colour and the text 行驶中.
                mStaticTime.setVisibility(View.VISIBLE);
                // An unknown status leaves both the badge colour and the text unchanged from
                // before.
                switch (status) {
                    case "0":
//                            离线
                        mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_919191));
                        statusString = "已离线";
                        break;
                    case "1":
                        mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_color_ff4151));
                        statusString = "静止中";
                        break;
                    case "2":
                        mBtmTvVehStatus.setBackgroundColor(getResources().getColor(R.color.common_item_state_going));
                        statusString = "行驶中";
                        break;
                }
            }
        }
        // The status view is made visible in every branch, even when its text is empty.
        setTextOrEmpty(mBtmTvVehStatus, statusString);
        mBtmTvVehStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Null strings become empty text, so an old value never stays on screen.
     */
    public void setTextOrEmpty(TextView tv, String str) {
        tv.setText(str == null ? "" : str);
    }


    /**
     * 设置Mark居中
     */
    private void setMarkerCenter(MyLatLng latLng) {
        // The flag is set before the checks below, so even an early return makes the next camera
        // callback skip its request.
        isClickMarker = true;
        MyProjection proj = mMap.getProjection();
        if (proj.mProjection == null || latLng == null) {
            return;
        }
        // Moves the camera to a point half the popup content's height below the marker, which puts
        // the marker that far above the screen centre. For example, content 400 px high shifts the
        // marker 200 px up.
        Point p = proj.toScreenLocation(latLng);
        View infoView = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
        int infoWindowHeight = infoView.getHeight();
        // A height of 0 means the content has not been laid out yet, so it is measured without
        // limits to get a usable height.
        if (infoWindowHeight == 0) {
            infoView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            infoWindowHeight = infoView.getMeasuredHeight();
        }
        p.y += infoWindowHeight / 2;
        MyLatLng ll = proj.fromScreenLocation(p);
        mMap.animateCamera(new MyCameraUpdate().newLatLng(ll));

        // The location call receives the marker's own coordinates, not the shifted camera target.
        mMap.location(latLng);
    }

    /**
     * Draws a labelled marker for a searched vehicle and opens its bottom popup.
     */
    private void refreshMaker(DealerVehicleBean dealerVehicle) {
        // Entries with a missing or empty latitude, or an empty longitude, are ignored, and no
        // popup opens.
        if (dealerVehicle == null || dealerVehicle.lat == null || dealerVehicle.lat.length() == 0 || dealerVehicle.lng.length() == 0) {
            return;
        }
        MyLatLng poi1 = new MyLatLng(dealerVehicle.latitudeAsDouble(), dealerVehicle.longitudeAsDouble());
        // Positions are GPS-converted before drawing, and the converted point is the one stored on
        // the entry and in mPoints.
        MyLatLng latLng = poi1.gpsConversion(poi1);
        dealerVehicle.latLng = latLng;
        dealerVehicle.icon = dealerVehicle.icon;
        dealerVehicle.status = dealerVehicle.status;

        mPoints.add(dealerVehicle.latLng);
        // The label shows the driver name, or the IMEI when there is no driver name.
        String name = dealerVehicle.driverName != null ? dealerVehicle.driverName : dealerVehicle.imei;
        MarkerView markerView = new MarkerView(getActivity());
        String type = "";
        // Status 0 gives a grey offline label, 1 a red static label, and any other value a green
        // moving label. The icon follows the same split.
        if (dealerVehicle.status == 0) {
//              离线
            markerView.setMarkerContent(name, R.drawable.common_grey_999999_radius_10, R.color.c_white);
            type = "offline";
        } else if (dealerVehicle.status == 1) {
//           静止中
            markerView.setMarkerContent(name, R.drawable.common_red_radius_10, R.color.c_white);
            type = "static";
        } else {
//            行驶中
            markerView.setMarkerContent(name, R.drawable.common_green_radius_10, R.color.c_white);
            type = "online";
        }
        int res = getIconRes(type);
        markerView.setIcon(res);

        MyBitmapDescriptor descriptor = new MyBitmapDescriptor(markerView);
        MyMarkerOptions markerOptions = new MyMarkerOptions().position(latLng).icon(descriptor);
        MyMarker marker = mMap.addMarker(markerOptions);
        // mCurImei is assigned in the call itself, so the detail reply for this vehicle passes the
        // IMEI check in onEventMainThread.
        showInBtmDeviceInfo(mCurImei = dealerVehicle.imei);
        if (marker != null) {

            // The IMEI is stored in the marker's extra bundle under the key "marker".
            Bundle liveness = new Bundle();
            // 记录设备IMEI
            liveness.putString("marker", dealerVehicle.imei);

            marker.setExtraInfo(liveness);
            dealerVehicle.marker = marker;

            mMarkerList.add(marker);
            // The descriptor is recycled once the marker has been added.
            descriptor.recycle();


        }


    }

    /**
     * 根据类型获取icon的id
     */
    private int getIconRes(String type) {
        // Maps a status name to a car icon. Any unknown name falls back to the offline icon.
        int iconRes;
        switch (type) {
            case "offline":
                iconRes = R.drawable.icon_map_car_offline;
                break;
            case "static":
                iconRes = R.drawable.icon_map_car_static;
                break;
            case "online":
                iconRes = R.drawable.icon_map_car_move;
                break;
            default:
                iconRes = R.drawable.icon_map_car_offline;
                break;

        }
        return iconRes;
    }

    private int index = 0;
    /**
     * Every marker added through refreshMaker or refreshClusterMarker is appended here.
     */
    private List<MyMarker> mMarkerList = new ArrayList<>();

    /**
     * 加载设备列表并隐藏电量信息
     */
    private void switchDevice() {
        // Must run after the points have been saved to preferences, because mAllDevices is rebuilt
        // from that JSON.
        getDevice();
        mHandler.sendEmptyMessage(HAVE_NEXT_OR_LAST_VEHICLE);
        if (mBatteryLayout.getVisibility() == View.VISIBLE) {
            mBatteryLayout.setVisibility(View.INVISIBLE);
        }
    }


    private void getDevice() {
        String userlist = mSp.getString("all_dealer_device", "");
        Type type = new TypeToken<List<DealerDeviceGpsInfo>>() {
        }.getType();
        // Replaces mAllDevices with a new list parsed from the stored JSON, typed as
        // DealerDeviceGpsInfo entries.
        mAllDevices = new Gson().fromJson(userlist, type);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handles the panel arrow and the panorama full-screen switch. Other buttons are ignored.
        switch (buttonView.getId()) {
            case R.id.main_home_foot_arrow_down:
                // Plays the down or up arrow animation to match the new checked state.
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
                // Full screen fills the parent and hides the panel title and map controls. Leaving
                // full screen gives the panorama the control view's extra top padding as its
                // height and restores the title and controls.
                isPanoramaFullScreen = isChecked;
                ViewGroup.LayoutParams viewParams;
                if (isChecked) { //is full view
                    viewParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(viewParams);
                    mBottomPanel.hidePanelTitle();
                    mMapControlView.setVisibility(View.GONE);
                } else { //not full view
                    viewParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            mMapControlView.getPaddingTop() - MapControlView.DEFAULTPADDINGTOP
                    );
                    mPanoramaView.setLayoutParams(viewParams);
                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bottom vehicle popup and its content view. They are created in showInBtmDeviceInfo and
     * reused while the popup stays open.
     */
    PopupWindow mPopWindow;
    View view;
    /**
     * IMEI of the vehicle whose details the bottom popup should show. It is used to filter
     * GetCarDetail replies and by the retry handler.
     */
    private String mCurImei;

    /**
     * Opens the bottom popup for one vehicle and requests its details. The loading view stays
     * visible until setBottomText hides it.
     */
    private void showInBtmDeviceInfo(String id) {
        // An open popup is dismissed and then shown again with its existing views. A closed or
        // missing popup gets a freshly inflated layout and new view references.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dlg_bottom_info, null);
            mPopWindow = new PopupWindow(getActivity());
            mPopWindow.setContentView(view);
            mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopWindow.setBackgroundDrawable(null);

            ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close_bottom_info);
            mBtmLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);


            mBtmTvVehName = (TextView) view.findViewById(R.id.tv_veh_name);
            mBtmTvVehStatus = (TextView) view.findViewById(R.id.tv_veh_status);
            mBtmTvGpsTime = (TextView) view.findViewById(R.id.tv_gps_time);
            mBtmTvAddr = (TextView) view.findViewById(R.id.tv_veh_addr);

            mBtmTvVehDetail = (TextView) view.findViewById(R.id.tv_veh_detail);
            mBtmTvTrackCar = (TextView) view.findViewById(R.id.tv_track_car);
            mBtmTvNavgation = (TextView) view.findViewById(R.id.tv_navgation);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBtmPopInfo();
                }
            });

            // The retry button on the loading view calls onNetworkRetryEvent, which requests the
            // detail for mCurImei again.
            mBtmLoadingView.setNetworkRetryListener(this);

        }
        // Any earlier content stays behind the loading view until the new detail arrives.
        mBtmLoadingView.setVisibility(View.VISIBLE);
        //设置好参数之后再show
        mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The panorama button is shown while the popup is open. dismissBtmPopInfo hides it again.
        showPanoramaView(true);

        // Uses the same GetCarDetail request as showDeviceInfo.
        getVehDetails(id);
    }

    @Override
    public void onSlidBottomPanelTitleShow(int height) {

        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        ((AnimationDrawable) imageNotice.getDrawable()).start();
        // Bottom padding keeps the map controls above the panel. If the panel would cover them,
        // the padding is only the space left beside the children. For example, a control height of
        // 1000, children totalling 700 and a panel of 400 give 300; a panel of 200 gives 220.
        int height2 = mMapControlView.getMeasuredHeight();
        int childViewTotalHeight = mMapControlView.getChildViewTotalHeight();
        int i1 = height2 - childViewTotalHeight;
        if ((height2 - height) < childViewTotalHeight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, i1);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, height + 20);
        }

    }

    /**
     * Always hides the panorama button. Returns true only when a showing popup was actually
     * dismissed, which the keyboard listener uses to decide whether to reopen it.
     */
    private boolean dismissBtmPopInfo() {

        showPanoramaView(false);
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onSlidBottomPanelTitleHide() {
        // With the panorama visible, the controls are pushed down by a third of their height plus
        // the default top padding.
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            int height = mMapControlView.getMeasuredHeight();
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, height / 3 + MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGTOP, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        }

    }

    /**
     * Keeps the arrow checkbox in step with the panel, which also triggers the arrow animation in
     * onCheckedChanged.
     */
    @Override
    public void onSilideBottomPanel(boolean isPanelExpand) {
        mFootArrowDownUp.setChecked(isPanelExpand);
    }

    /**
     * Message 1 forwards to 0. Message 0 requests the device list only when a user with an id is
     * logged in. INIT_BOTTOM_PANEL wires the locate button, and message 2 is the address timeout.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    sendEmptyMessage(0);
                    break;
                case 0:
                    if (GlobalData.getUser() == null || GlobalData.getUser().id == null) {
                        return;
                    }
                    getDeviceListInfo();
                    break;
                case INIT_BOTTOM_PANEL:
                    initView();
                    break;
                case 2:
                    // 刷新地址
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;


            }
        }
    };
    /**
     * Requests the vehicle detail for the given IMEI. The reply is applied only if the IMEI still
     * equals mCurImei.
     */
    private void getVehDetails(String imei){
        mSProxy.Method("GetCarDetail",imei);
    }

    /**
     * Retries with the current mCurImei, which may differ from the IMEI of the request that
     * failed.
     */
    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetCarDetail",mCurImei);
    }

    /**
     * Once tiles load, the map moves to the default centre, and the resulting change sends the
     * first request.
     */
    @Override
    public void onMapLoaded() {
        showCenter();
    }

    /**
     * Converts the screen corners to map coordinates using the full display size, not the map view
     * size. Element 0 is the top-right corner (x = width, y = 0), and element 1 is the bottom-left
     * corner (x = 0, y = height).
     */
    public List<MyLatLng> getScreenLatLng() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 右上角的地图点坐标
        Point southwestPoint = new Point();
        southwestPoint.x = screenWidth; // 屏幕宽度
        southwestPoint.y = 0;
        MyLatLng southwestPointGEO = mMap.getProjection().fromScreenLocation(southwestPoint);

        // 左下角的地图点坐标
        Point northeastPoint = new Point();
        northeastPoint.x = 0;
        northeastPoint.y = screenHeight;
        MyLatLng northeastPointGEO = mMap.getProjection().fromScreenLocation(northeastPoint);

        List<MyLatLng> pPoints = new ArrayList<>();
        pPoints.add(southwestPointGEO);
        pPoints.add(northeastPointGEO);
        return pPoints;
    }

    /**
     * Attaches the controls, starts location updates, and installs the status listener that drives
     * all requests.
     */
    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.setOnLocationListener(this);

        // Centres on the selected device when it has a position, otherwise on the last known
        // location.
        if (mCurrentDevice != null && mCurrentDevice.getMyLatLng() != null) {
            mMap.location(mCurrentDevice.getMyLatLng());
        } else {
            mMap.location(GlobalData.getLatLng());
        }
        mMap.setIsShowPhone(false);
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        mMap.myLocation();

        // Called last, so status changes are only handled once the map is set up.
        initMapChange();


    }

    private void showCenter() {
        // Clearing the level ensures the next dealDevPointCluster call sends a request. At zoom 5
        // that becomes a level-1 request for the whole organisation, with no bounds.
        mLastType = 0;
        LatLng lng = new LatLng(32.370244, 105.748209);
        // A fixed overview position at zoom 5. It is used on map load and after the search box is
        // emptied.
        int zoom = 5;
        mMapStatus = new MapStatus.Builder().target(lng).zoom(zoom).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.moveCamera(mapStatusUpdate);
    }

    /**
     * Stores the new location and its address in GlobalData, where the locate button and
     * onMapReady read it.
     */
    @Override
    public void onLocationResult(MyLatLng latLng, String address) {
        GlobalData.setLatLng(latLng);
        GlobalData.getLatLng().address = address;
    }

    /**
     * Map lifecycle calls are forwarded before the superclass call, in onPause as well.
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

    /**
     * Closes the bottom popup, clears the flags and the static level, destroys the map, drops
     * pending handler messages such as the 10 s address timeout, and stops EventBus delivery.
     */
    @Override
    public void onDestroy() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        // Runs before the map is destroyed, so the static mLastType is already 0 when the next
        // instance starts.
        reset();
        mMap.onDestroy();
        // A null token removes every pending message and callback on this handler.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns all request-gating flags to their start values. mLastType needs this because it is
     * static and would otherwise carry over to the next instance.
     */
    private void reset() {
        isFirstCluster = true;
        isSearchVeh = false;
        isDismissBtm = false;
        mLastType = 0;
        isClearEtSearchVeh = false;
    }
}
