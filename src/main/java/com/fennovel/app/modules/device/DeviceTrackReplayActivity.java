/*
 * Replays a device's recorded track for one time range on a map and animates a car marker along
 * it. onCreate reads the device and segment from the intent and asks mSProxy for the track by
 * time. The reply arrives in onEventMainThread, and drawTracks converts and densifies the
 * coordinates on a worker thread. Once the map is ready, mHandler draws the full route and the
 * start and end markers, then enables the play checkbox. Playback is a chain of delayed what-0
 * messages that step mTracePlayProgress through mPoints, move and rotate the car, and grow the
 * travelled polyline. Bottom popups let the user pick another day and hour range, which clears the
 * drawn state and requests the track again.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.TimePickerUtil;
import com.fennovel.app.utils.TimeUtils;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.necer.calendar.MonthCalendar;
import com.necer.painter.InnerPainter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

@ContentView(R.layout.activity_device_trace_replay)
public class DeviceTrackReplayActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * 距离
     */
    private static final double DISTANCE = 0.0001;
    @ViewInject(R.id.tv_veh_name)
    TextView mNameHint;
    @ViewInject(R.id.tv_veh_imei)
    TextView mTvVehImei;
    @ViewInject(R.id.id_trace)
    CheckBox cb_trace;
    @ViewInject(R.id.cb_play)
    CheckBox mPlay;
    @ViewInject(R.id.tv_time)
    TextView mTvTime;
    @ViewInject(R.id.tv_speed)
    TextView mTvSpeed;
    @ViewInject(R.id.tv_addr)
    TextView mTvAddr;
    @ViewInject(R.id.control_view)
    MapControlView controlView;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.rl_date)
    RelativeLayout rlDate;

    private String mIcon;
    private boolean mIsMapInit;
    private boolean mIsplay;
    //轨迹回放的进度
    private int mTracePlayProgress = 1;
    //画的点的最大
    private int MAX;
    private int mMarkerHeight;
    private Map mMap;
    private View mMapView;
    private BitmapDescriptor mDescriptor;
    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    private MyBitmapDescriptor mStart;
    private MyBitmapDescriptor mEnd;
    private MyBitmapDescriptor mAcce = new MyBitmapDescriptor(R.drawable.jijia_marker_icon);
    private MyBitmapDescriptor mDcce = new MyBitmapDescriptor(R.drawable.jijian_marker_icon);

    private Segment mSegment;

    /**
     * Replay speed level, cycled 1, 2, 3 by the speed label; each playback tick advances the
     * progress by 1, 4 or 9 points for these levels (mSpeed * mSpeed when above 1).
     */
    int mSpeed = 1;
    @ViewInject(R.id.tv_replay_speed)
    TextView mSpeedLevl;
    @ViewInject(R.id.tv_modify_time)
    TextView mTvModifyTime;
    @ViewInject(R.id.tv_track_date)
    TextView mTvTrackDate;


    //最小值
    private final int MIN = 1;
    /**
     * Delay in milliseconds between playback ticks; at level 3, for example, the car advances 9
     * points every 80 ms.
     */
    private int mTime = 80;

    /**
     * 画点
     */
    private List<Track> mTracks = new ArrayList<>();
    /**
     * Densified playback path in display coordinates, with each original point tagged with its
     * index in mTracks so the heading can be looked up while the car moves.
     */
    private List<MyLatLng> mPoints = new ArrayList<>();
    /**
     * Converted coordinates with one entry per track point and no inserted points; used to draw
     * the full route line mLineOverlay.
     */
    private List<MyLatLng> mPointsLine = new ArrayList<>();
    private List<MyMarker> mMarkers = new ArrayList<>();
    private MyMarker mMarkerCar;
    private MyBitmapDescriptor mCar;
    private MyLatLng mStartLatlng;
    private MyLatLng mEndLatlng;
    private boolean isOBD = false;
    /**
     * Set while the activity is paused; onEventMainThread drops server replies that arrive during
     * that time.
     */
    private boolean isPuse = false;
    private boolean isFirst = true;
    private String mStartTime = "";
    private String mEndTime = "";
    private String mImei = "";
    private String mDeviceName = "";
    /**
     * mLineOverlay is the full-route polyline toggled by the trace checkbox, and mLineOverlay2 is
     * the part already travelled during playback.
     */
    private MyPolyline mLineOverlay;
    private MyPolyline mLineOverlay2;
    /**
     * Handles three message codes: 1 draws the route and markers once points and map are both
     * ready, 0 is one playback tick that reschedules itself while playing, and 2 reports a track
     * with fewer than two points.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing())
                return;
            switch (msg.what) {
                case 1:
                    // Follows the trace checkbox so the full route is only drawn when it is
                    // ticked; this is the first point at which mPointsLine can hold data.
                    if (cb_trace.isChecked()) {
                        showTraceLine(true);
                    } else {
                        showTraceLine(false);
                    }
                    setAllinVisibleRange();
                    MyMarkerOptions markerOptionsStart = new MyMarkerOptions().position(mPoints.get(0)).icon(mStart);
                    mMarkerStart = mMap.addMarker(markerOptionsStart);
                    Bundle bundleStart = new Bundle();
                    Track track = mTracks.get(0);
                    // Start and end markers carry a non-stop bundle with gpsTime and raw
                    // coordinates, the shape that showInfoWindow reads in its non-stop branch.
                    bundleStart.putBoolean("isStopPoint", false);
                    bundleStart.putString("gpsTime", track.gpsTime);
                    bundleStart.putDouble("lat", track.lat);
                    bundleStart.putDouble("lng", track.lng);
                    mMarkerStart.setExtraInfo(bundleStart);
                    MyMarkerOptions markerOptionsEnd = new MyMarkerOptions().position(mPoints.get(mPoints.size() - 1)).icon(mEnd);
                    mMarkerEnd = mMap.addMarker(markerOptionsEnd);
                    Track trackEnd = mTracks.get(mTracks.size() - 1);
                    Bundle bundleEnd = new Bundle();
                    bundleEnd.putBoolean("isStopPoint", false);
                    bundleEnd.putString("gpsTime", trackEnd.gpsTime);
                    bundleEnd.putDouble("lat", trackEnd.lat);
                    bundleEnd.putDouble("lng", trackEnd.lng);
                    mMarkerEnd.setExtraInfo(bundleEnd);
                    // Play stays disabled from initView until this point, so playback cannot begin
                    // before mPoints is filled and the map is drawn.
                    mPlay.setEnabled(true);
                    break;
                case 0:
                    if (mIsplay) {
                        if (isFinishing())
                            return;
                        // Advances 1, 4 or 9 points per tick for mSpeed 1, 2, 3 and clamps at MAX;
                        // for example, progress 95 at level 3 with MAX 100 becomes 100, not 104.
                        mTracePlayProgress += mSpeed > 1 ? mSpeed * mSpeed : 1;
                        if (mTracePlayProgress > MAX)
                            mTracePlayProgress = MAX;
                        // The next tick is queued before updateTrace runs, because updateTrace
                        // clears pending what-0 messages when the progress reaches MAX; that
                        // clearing then stops this chain.
                        sendEmptyMessageDelayed(0, mTime);
                        updateTrace();
                    }
                    break;
                case 2:
                    showToast(mLanguageUtil.getString("device_trace_less_two_points"));
                    break;
                default:
                    break;
            }
        }
    };
    private String score = "";
    private boolean mIsShowChooseDate;
    private String mTrackTimeQuantum;
    private ArrayList<MapAppBean> mDatas=new ArrayList<>();

    /**
     * Moves playback to mTracePlayProgress: it looks up the heading of the original track behind
     * the current point, then lets update move the car, and it unchecks play at the end of the
     * path.
     */
    private void updateTrace() {
        if (isFinishing())
            return;
        // Returns without drawing when the progress is beyond the available points or the map is
        // missing, for example after resetTrack has emptied mPoints while a tick is still pending.
        if (!(mPoints.size() >= mTracePlayProgress - 1 && mMap != null)) {
            return;
        }
        if (mTracePlayProgress < MIN) {
            mTracePlayProgress = MIN;
            return;
        }
        if (mTracePlayProgress == MAX) {
            mHandler.removeMessages(0);
            // Unchecking play runs its listener, which sets mIsplay to false and removes what-0
            // messages, so the tick already queued by the handler does nothing.
            mPlay.setChecked(false);
        }
        // Interpolated points carry the index of the track they follow, so for example the
        // inserted points between tracks 3 and 4 all take the direction of track 3.
        int index = mPoints.get(mTracePlayProgress - 1).getTrackIndex();
        int direction = mTracks.get(index).direction;
        update(mTracePlayProgress, direction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and EventBus registration comes before any
        // request, so that views are present for injection and server replies can be received.
        score = getIntent().getStringExtra("score");
        setContentView(R.layout.activity_device_trace_replay);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mIcon = getIntent().getStringExtra("icon");
        mMap = new Map();
        // The map is created and its ready callback is set before initDatas sends any request; a
        // track that arrives before the map is ready is then drawn from onMapReady instead.
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        getIntentDatas();
        initDatas();
        initView();
    }

    private void initDatas() {
        // getExtras() is dereferenced directly, so this activity has to be started with an extras
        // bundle; imei, devicename, segment and show_track_time are read from it.
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mSegment = (Segment) getIntent().getExtras().getSerializable("segment");
        mIsShowChooseDate = getIntent().getExtras().getBoolean("show_track_time", false);

        mNameHint.setText("" + mDeviceName);
        mTvVehImei.setText("" + mImei);
        getLocation(mImei);

        // Without a segment no time range is known, so no track is requested and the map only
        // shows the location passed to onMapReady.
        if (mSegment != null) {
            mStartTime = mSegment.startTime;
            mEndTime = mSegment.endTime;
            getTrackByTime();
        }
    }

    private void refreshInfoData() {
        double avgSpeed = mSegment.avgSpeed;
        String startAddr = mSegment.startAddr;
        String startTime = mSegment.startTime;
        mTvTime.setText(startTime);
        mTvSpeed.setText(avgSpeed + "km/h");
        mTvAddr.setText(startAddr);
    }

    /**
     * Sends the GetLocation request with the current user id; on success, onEventMainThread stores
     * the returned icon in mIcon.
     */
    private void getLocation(String imei) {
        mSProxy.Method("GetLocation", GlobalData.getUser().id, imei, mStartTime, mEndTime);
    }

    /**
     * Builds mDatas, a list of navigation apps found on the device, each with a display name, an
     * icon and a numeric id (1, 2, 3 or 4). The id-3 entry is only added when Constant.MAP_TYPE is
     * google.
     */
    private void getIntentDatas() {
        if (Constant.MAP_TYPE.equalsIgnoreCase("google") && isAvilible(DeviceTrackReplayActivity.this, "com.google.android.apps.maps")) {
            MapAppBean mapAppBean = new MapAppBean();
            mapAppBean.name = mLanguageUtil.getString("navagation_google_map");
            mapAppBean.drawable = R.drawable.navigation_google_map_icon;
            mapAppBean.id = 3;
            mDatas.add(mapAppBean);
        }
        if (isAvilible(DeviceTrackReplayActivity.this, "com.baidu.BaiduMap")) {
            MapAppBean mapAppBean = new MapAppBean();
            mapAppBean.name = mLanguageUtil.getString("navagation_baidu_map");
            mapAppBean.drawable = R.drawable.baidu_map_icon;
            mapAppBean.id = 1;
            mDatas.add(mapAppBean);
        }

        if (isAvilible(DeviceTrackReplayActivity.this, "com.autonavi.minimap")) {
            MapAppBean mapAppBean = new MapAppBean();
            mapAppBean.name = mLanguageUtil.getString("navagation_gaode_map");
            mapAppBean.drawable = R.drawable.gaode_map_icon;
            mapAppBean.id = 2;
            mDatas.add(mapAppBean);
        }

        if(isAvilible(DeviceTrackReplayActivity.this, "com.tencent.map")){
            MapAppBean mapAppBean = new MapAppBean();
            mapAppBean.name = mLanguageUtil.getString("navagation_tenxun_map");
            mapAppBean.drawable = R.drawable.tencent_map_icon;
            mapAppBean.id = 4;
            mDatas.add(mapAppBean);
        }
    }

    /**
     * Lists the installed packages with flags 0 and reports whether packageName is among them; a
     * null package list gives false.
     */
    private boolean isAvilible(Context context, String packageName){
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * Fits the camera to all playback points, then calls zoomOut 500 ms later, after the bounds
     * change has been applied.
     */
    private void setAllinVisibleRange() {
        if (mPoints.size() > 0 && !mMap.isNull()) {
            MapUtil.setLatLngBounds(mPoints, mMap, true);
        }
        isFirst = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMap.zoomOut();
            }
        }, 500);
    }

    /**
     * 根据imei,开始结束时间获取轨迹
     */
    private void getTrackByTime() {
        // A network state of 0 stops the request with a toast, and no loading dialog is shown in
        // that case.
        if (Functions.getNetworkState(this) == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }
        // The request is only sent when the imei, start time and end time are all non-empty.
        if (!(mImei.isEmpty() || mStartTime.isEmpty() || mEndTime.isEmpty())) {
            showProgressDialog(mLanguageUtil.getString("common_loading"));
            mSProxy.Method("TrackByTime", mImei, mStartTime, mEndTime);
        }
    }

    /**
     * Sets up the name labels and the play and trace checkboxes, and shows the date row only when
     * show_track_time was passed.
     */
    private void initView() {
        mNameHint.setText(mDeviceName == null ? mImei : mDeviceName);
        mTvVehImei.setText("" + mImei);
        mTrackColor = getResources().getColor(R.color.common_mark_my_text);
        mPlay.setEnabled(false);
        // The play checkbox is the single switch for playback: checking it starts the what-0 tick
        // chain, and unchecking it removes pending ticks. mIsplay mirrors its state.
        mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsplay = isChecked;
                if (isChecked) {
                    // Starting from the first point removes the travelled line left by an earlier
                    // run, so update builds it again from scratch.
                    if (mTracePlayProgress == MIN && mLineOverlay2 != null) {
                        mLineOverlay2.remove();
                        mLineOverlay2 = null;
                    }
                    if (mTracePlayProgress == MIN || mTracePlayProgress == MAX) {//重头开始
                        MyLatLng first = mPoints.get(0);
                        mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(first, mMap.getMaxZoomLevel()));
                    }
                    // Pressing play after the end rewinds to MIN, which replays the track from its
                    // start.
                    if (mTracePlayProgress == MAX) {
                        mTracePlayProgress = MIN;
                    }
                    sendMessage(mHandler, 0);
                } else {
                    mHandler.removeMessages(0);
                }
            }
        });

        cb_trace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showTraceLine(true);
                } else {
                    showTraceLine(false);
                }
            }
        });
        // Checking the box here runs showTraceLine(true), which returns without drawing because
        // mPointsLine is still empty; the route is drawn later by handler message 1.
        cb_trace.setChecked(true);


        if(mIsShowChooseDate){
            rlDate.setVisibility(View.VISIBLE);
            String date=getTrackTimeQuantum();
            mTvTrackDate.setText(date);
        }else{
            rlDate.setVisibility(View.GONE);
        }


    }

    /**
     * Builds the "date HH:mm-HH:mm" range shown in the date row and in the popups, and stores it
     * in mTrackTimeQuantum. For a startTime of "D 08:15:00", the date is "D". If D is today and
     * the time is 14:30, the result is "D 00:00-14:30"; on any other day it is "D 00:00-23:59".
     */
    private String getTrackTimeQuantum() {
        String date=mSegment.startTime;
        String[] split = date.split(" ");
        if(split.length==2){
            date=split[0];
        }
        String  curDate=TimeUtils.getCurDate();
        String mTime="";
        if(date.equals(curDate)){
            mTime=date+" 00:00-"+TimeUtils.getCurHourMin();
        }else{
            mTime=date+" 00:00-23:59";
        }
        mTrackTimeQuantum=mTime;
        return mTime;
    }

    private int mTrackColor;

    /**
     * progress is one-based. The first call only creates the car marker, with no rotation or line.
     * Later calls move and rotate the car and set the travelled line to mPoints[0..progress); at
     * progress 5 that line has 5 points. The camera follows the car whenever it leaves the visible
     * map.
     */
    public void update(int progress, int direction) {
        MyLatLng xy = mPoints.get(progress - 1);
        if (mMarkerCar == null) {
            mCar = new MyBitmapDescriptor(R.drawable.icon_trace_replay_car);
            MyMarkerOptions carOptions = new MyMarkerOptions().position(xy).icon(mCar);
            mMarkerCar = mMap.addMarker(carOptions);
        } else {
            mMarkerCar.setPosition(xy);
            mMarkerCar.mMarker.setAnchor(0.5f, 0.5f);
            mMarkerCar.setRotation(direction);
            List<MyLatLng> points = mPoints.subList(0, progress);
            // A polyline needs at least two points, so the travelled line only appears once
            // progress reaches 2.
            if(points!=null&&points.size()>1){
                if (mLineOverlay2 == null) {
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");
                    MyPolylineOptions options = new MyPolylineOptions().customTexture(bitmapDescriptor).addAll(points);
                    mLineOverlay2 = mMap.addPolyline(options);
                } else {
                    mLineOverlay2.setPoints(points);
                }
            }
        }
        // Screen projection is not available before the map has laid out, so the follow check is
        // skipped until then.
        if (mMap.getProjection().mProjection == null)
            return;
        Point point = mMap.getProjection().toScreenLocation(xy);
        if (isOutScreen(point)) {
            mMap.animateCamera(new MyCameraUpdate().newLatLng(xy));
            log("-------oooo");
        }
    }

    /**
     * Compares a screen point with the map view's size; points exactly on an edge still count as
     * visible.
     */
    private boolean isOutScreen(Point point) {
        View view = mMap.mMapView;
        if (point.x < 0 || point.y < 0 || point.x > view.getWidth() || point.y > view.getHeight())
            return true;
        return false;
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle(getString(R.string.common_title_track_replay));
        mNavigation.setShowBackButton(false);
        mNavigation.setShowRightButton(true);
        mNavigation.getRightButton().setText(getString(R.string.common_txt_trace_details));
        mNavigation.getRightButton().setTextColor(getResources().getColor(R.color.common_color_666666));
        float textSize = getResources().getDimension(R.dimen.sp_14);
        mNavigation.getRightButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mNavigation.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("segment", mSegment);
                bundle.putString("imei", mImei);
                bundle.putString("devicename", mDeviceName);
                DeviceTrackReplayActivity.this.startActivity(DeviceTrackDetailsActivity.class, bundle);
            }
        });
    }

    @Override
    public void onMapReady() {
        // Lowers the maximum zoom by 4 levels; later calls to getMaxZoomLevel, such as the camera
        // moves at play start, read this lowered limit.
        mMap.setMaxAndMinZoomLevel(mMap.getMaxZoomLevel() - 4, mMap.getMinZoomLevel()); //地图缩放等级设置
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.location(GlobalData.getLatLng());
        // A non-zero MAX means drawTracks finished before the map was ready; its own what-1
        // message was skipped because mIsMapInit was false, so it is sent here instead.
        if (MAX != 0) {
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
        mIsMapInit = true;
        mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
        mEnd = new MyBitmapDescriptor(R.drawable.track_marker_end);
        mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_icon);
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker pMarker) {
                return false;
            }
        });
    }

    /**
     * Fills common_info_window2 from the bundle attached to a marker. Stop points need start, end
     * and dur, where dur is whole seconds formatted by Functions.secToTime. Other points show only
     * gpsTime, and the address is filled in later from an asynchronous lookup.
     */
    private void showInfoWindow(MyMarker pMarker) {
        View view = getLayout(R.layout.common_info_window2);
        TextView mGtTv = (TextView) view.findViewById(R.id.common_gt_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.trace_nav_icon);
        TextView startTime = (TextView) view.findViewById(R.id.start_time);
        TextView endTime = (TextView) view.findViewById(R.id.end_time);
        TextView saveTime = (TextView) view.findViewById(R.id.save_time);
        final TextView stopAddress = (TextView) view.findViewById(R.id.stop_address);

        Bundle extraInfo = pMarker.getExtraInfo();
        // A marker without a bundle, or a stop point with any field missing, gets an info window
        // with no content view.
        if (extraInfo == null) {
            mMap.showWindowInfo(pMarker.mMyLatLng, null, 0);
            return;
        }

        double lat = extraInfo.getDouble("lat");
        double lng = extraInfo.getDouble("lng");

        String start = null;
        String end = null;
        String dur = null;
        String starTimeStr = "";
        String endTimeStr = "";
        String saveTimeStr = "";

        if (extraInfo.getBoolean("isStopPoint")) {
            start = extraInfo.getString("start");
            end = extraInfo.getString("end");
            dur = extraInfo.getString("dur");
            if (start == null || end == null || dur == null) {
                mMap.showWindowInfo(pMarker.mMyLatLng, null, 0);
                return;
            }

            starTimeStr = mLanguageUtil.getString("common_start_time_text");
            dur = Functions.secToTime(Integer.parseInt(dur), this);

            endTime.setVisibility(View.VISIBLE);
            saveTime.setVisibility(View.VISIBLE);
        } else {
            starTimeStr = mLanguageUtil.getString("device_condition_time");

            start = extraInfo.getString("gpsTime");
            endTime.setVisibility(View.GONE);
            saveTime.setVisibility(View.GONE);
        }
        endTimeStr = mLanguageUtil.getString("common_ends_time_text");
        saveTimeStr = mLanguageUtil.getString("common_duration_text");

        stopAddress.setText(LanguageUtil.getInstance().getString("common_address_text"));

        mGtTv.setText(DeviceHistoricalTrackActvitiy.mDeviceName);
        startTime.setText(starTimeStr + "：" + start);
        endTime.setText(endTimeStr + "：" + end);
        saveTime.setText(saveTimeStr + "：" + dur);

        MyLatLng gcj = new MyLatLng(lat, lng);
        MyLatLng wgs = gcj.gpsConversion(gcj);
        Map.getAddress(this, wgs, new OnGetAddressCallback() {
            @Override
            public void onGetAddress(final String pAddress, String pAddress1) {
                // The address callback may run off the main thread, so the label update is posted
                // through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopAddress.setText(LanguageUtil.getInstance().getString("common_address_text") + pAddress);
                    }
                });
            }
        });
        mMap.showWindowInfo(pMarker.mMyLatLng, view, -mMarkerHeight);
        pMarker.showInfoWindow();
        MapUtil.moveMapWindowCenter(mMap, pMarker.mMyLatLng, view, mMarkerHeight);
    }

    /**
     * Receives server replies for this activity. TrackByTime replaces mTracks and starts
     * drawTracks, GetLocation updates mIcon, and TrackByDate marks the days that have tracks in
     * the open calendar popup.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        // Any reply that arrives while the activity is paused or has no map is dropped, and the
        // loading dialog is closed so it does not stay on screen.
        if (isPuse || mMap.getMainMap() == null) {
            closeProgressDialog();
            return;
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("TrackByTime"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                PackageModel packageModel = eventBusModel.getData();
                // Both an explicit empty-record flag and an empty list count as no data; mTracks
                // is only replaced when there is at least one track, which drawTracks relies on.
                if (packageModel.isNullRecord || ((List) packageModel.getData()).size() <= 0) {//没有数据
                    showToast(mLanguageUtil.getString("common_not_data"));
                } else {
                    mTracks = (List<Track>) packageModel.getData();

                    drawTracks();//画轨迹
                }

            } else if (eventBusModel.getCode() != 0) {
                showToast(RetCode.getCodeMsg(this.getApplication(), eventBusModel.getCode()));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("TrackByTime"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));

        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            if (eventBusModel.getCode() == 0) {
                DeviceLocation deviceLocation = (DeviceLocation) eventBusModel.getData().getData();
                mIcon = deviceLocation.icon;
                String plateNum = deviceLocation.plateNum;
            }
        }

        // TrackByDate replies are filtered by caller, so replies meant for other screens do not
        // touch this calendar.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("TrackByDate")) && eventBusModel.caller.contains("DeviceTrackReplayActivity")) {
            if (eventBusModel.getCode() == 0) {
                List<String> dates = (List<String>) eventBusModel.getData().getData();
                if (dates.size() > 0) {
                    initCalendarPoints(dates);
                }
            }
        }

    }

    private void trackLatLngToAddr() {
        int size = mTracks.size();
        for (int i = 0; i < size; i++) {
            Track track = mTracks.get(i);
            //坐标转换
            double lat = track.lat;
            double lng = track.lng;
            MyLatLng gcj = new MyLatLng(lat, lng);
            MyLatLng wgs = gcj.gpsConversion(gcj);

            Map.getAddress(getBaseContext(), wgs, new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String pAddress, String pAddress1) {

                }
            });
        }
    }


    /**
     * Runs the coordinate conversion on a worker thread. Each original point is tagged with its
     * index and followed by the points MoveSpeed inserts toward the next track, and the last track
     * is added on its own. With 3 tracks, for example, mPointsLine gets 3 entries and mPoints gets
     * 3 plus the inserted ones. The results are merged into the fields on the main thread.
     */
    private void drawTracks() {
        //坐标转换
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MyLatLng> points = new ArrayList<>();
                final List<MyLatLng> pointsLine = new ArrayList<>();
                for (int i = 0; i < mTracks.size() - 1; i++) {
                    Track track1 = mTracks.get(i);
                    Track track2 = mTracks.get(i + 1);
                    MyLatLng gcj1 = new MyLatLng(track1.lat, track1.lng);
                    MyLatLng wgs1 = gcj1.gpsConversion(gcj1);
                    MyLatLng gcj2 = new MyLatLng(track2.lat, track2.lng);
                    MyLatLng wgs2 = gcj2.gpsConversion(gcj2);
                    points.add(wgs1.setTrackIndex(i));
                    pointsLine.add(wgs1);
                    points.addAll(MoveSpeed.calcContinuityPoint(wgs1, wgs2, DISTANCE, i));
                }
                Track lastTrack = mTracks.get(mTracks.size() - 1);
                MyLatLng gcj = new MyLatLng(lastTrack.lat, lastTrack.lng);
                points.add(gcj.gpsConversion(gcj).setTrackIndex(mTracks.size() - 1));
                pointsLine.add(gcj.gpsConversion(gcj));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The shared lists and MAX are only changed inside this posted runnable,
                        // on the main thread, so the handler and playback never see a list that is
                        // half built.
                        mPoints.addAll(points);
                        mPointsLine.addAll(pointsLine);
                        MAX = mPoints.size();
                        if (mPoints.size() < 2) {
                            mHandler.sendEmptyMessage(2);
                            return;
                        }
                        // When the map is not ready yet, onMapReady sends the what-1 message
                        // instead, because it sees MAX as non-zero.
                        if (mIsMapInit)
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onPause() {
        isPuse = true;
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        isPuse = false;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending tick and draw messages are removed before the map is destroyed so that neither
        // runs against a released map.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({2131299962, 2131299635, 2131297769, 2131297750, 2131298641, 2131299927})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_show_or_hide_track:
                if (mLineOverlay == null)
                    return;
                // Flips the full-route line's visibility; nothing happens before that line exists.
                boolean visible = mLineOverlay.isVisible() ? false : true;
                showTraceLine(visible);
                break;
            case R.id.main_home_foot_orbit:
                // Replay from the start needs at least two points. Checking play may already queue
                // a tick through its listener, so pending what-0 messages are removed first and
                // exactly one new chain is started. Unlike the play listener, this path keeps the
                // current progress value.
                if (mPoints.size() <= 1)
                    return;
                mIsplay = true;
                mPlay.setChecked(mIsplay);
                MyLatLng first = mPoints.get(0);
                mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(first, mMap.getMaxZoomLevel() - 2));
                mHandler.removeMessages(0);
                sendMessage(mHandler, 0);
                break;
            case R.id.tv_replay_speed:
                // Cycles the speed level 1 to 2 to 3 and back to 1; the labels read 1X, 2X and 4X
                // while the per-tick step is 1, 4 and 9 points.
                switch (mSpeed) {
                    case 1:
                        mSpeed = 2;
                        mSpeedLevl.setText("2X");
                        break;
                    case 2:
                        mSpeed = 3;
                        mSpeedLevl.setText("4X");
                        break;
                    case 3:
                        mSpeed = 1;
                        mSpeedLevl.setText("1X");
                        break;
                }
                break;
            case R.id.tv_modify_time:
                showInBtmModifyTrackDate(mImei);
                break;
        }
    }

    /**
     * Creates the full-route line on first use and afterwards only toggles its visibility. It
     * needs more than two entries in mPointsLine, so a route with two or fewer points is never
     * drawn.
     */
    private void showTraceLine(boolean visible) {
        if (visible) {
            if (mLineOverlay == null) {
                if (mPointsLine.size() <= 2) {
                    return;
                }
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");
                MyPolylineOptions options = new MyPolylineOptions().customTexture(bitmapDescriptor).addAll(mPointsLine);
                mLineOverlay = mMap.addPolyline(options);
            } else {
                mLineOverlay.setVisible(true);
            }
        } else {
            if (mLineOverlay != null) {
                mLineOverlay.setVisible(false);
            }
        }
    }

    /**
     * Centers the map at zoom 18 slightly below the given point: it takes the point's screen
     * position, shifts it up by a quarter of the ll_trace_replay panel height (measured
     * unconstrained if not yet laid out), and converts it back to a coordinate.
     */
    private void setMarkerCenter(MyLatLng bean) {
        MyProjection projection = mMap.getProjection();
        if (projection.mProjection == null || bean == null)
            return;
        Point point = projection.toScreenLocation(bean);
        View llTraceReplayView = findViewById(R.id.ll_trace_replay);
        int height = llTraceReplayView.getHeight() + Functions.dip2px(getBaseContext(), 0);
        if (height == 0) {
            llTraceReplayView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = llTraceReplayView.getMeasuredHeight();
        }
        point.y -= height / 4;
        MyLatLng latLng1 = projection.fromScreenLocation(point);
        // 设定地图中心点
        mMap.moveCamera(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(latLng1.mLatLng).zoom(18).build()));
    }


    String LOG_TAG = "TAG";

    //修改时间段
    private void showInBtmModifyTrackDate(String imei) {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            return;
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_track_date, null);
            mPopWindow = new PopupWindow(this);
            mPopWindow.setContentView(view);
            mPopWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mPopWindow.setBackgroundDrawable(null);

            mBtmLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);
            caleDate = (MonthCalendar) view.findViewById(R.id.caleDate);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvChangeTime = (TextView) view.findViewById(R.id.tv_sure);
            String curDate = TimeUtils.getCurDate();
            caleDate.setDateInterval(TimeUtils.getDateBeforeMon(3), curDate, yearMonDay);
            tvDate.setText(mTrackTimeQuantum);

            // Requires mTrackTimeQuantum to be set, which getTrackTimeQuantum does when
            // show_track_time is true. The hour part, for example "00:00-14:30", is reused if the
            // user picks today again.
            String mHourMinQuantum=mTrackTimeQuantum.split(" ")[1];
            tvChangeTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                    // Reads the first selected calendar date. Today keeps the current hour range,
                    // and any other day opens with the full 00:00-23:59 range.
                    String userSelectedDate = caleDate.getCurrectSelectDateList().get(0).toString();
                    boolean cureent = userSelectedDate.equals(TimeUtils.getCurDate());
                    if(cureent){
                        showInBtmModifyTrackTime(userSelectedDate,mHourMinQuantum);
                    }else{
                        showInBtmModifyTrackTime(userSelectedDate,"00:00-23:59");
                    }
                }
            });
        }

        mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0); //设置PopupWindow显示在底部
        mPopWindow.setOutsideTouchable(false);
        // The popup is not focusable, so back presses reach onBackPressed, which dismisses it.
        mPopWindow.setFocusable(false);
        getAllSegmentDay(imei);
    }

    //起始时间、结束时间
    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    private LoadingView mBtmLoadingView;
    String yearMonDay;
    private MonthCalendar caleDate;
    private TextView tvDate;
    View view;
    PopupWindow mPopWindow;
    private TextView tvChangeTime;


    /**
     * Hour and minute values from the picker listeners. They start at 0 and are only updated when
     * a picker reports a change, and the confirm check compares them.
     */
    int startHour;
    int startMin;
    int endHour;
    int endMin;
    String startTime = "00:00";
    String endTime = "23:59";

    /**
     * Holds the range being edited so that mTrackTimeQuantum is only replaced when the user
     * confirms.
     */
    private String mTempTrackTimeQuantum;

    /**
     * 修改某一天的起始与结束时间
     */
    private void showInBtmModifyTrackTime(String choiceDate,String timeQuantum) {
        this.yearMonDay = choiceDate;
        String server = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getSystemService(server);
        view = inflater.inflate(R.layout.dialog_choose_track_time, null);
        mPopWindow = new PopupWindow(this);
        mPopWindow.setContentView(view);
        mPopWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);

        caleDate = (MonthCalendar) view.findViewById(R.id.caleDate);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvChangeTime = (TextView) view.findViewById(R.id.tvChangeTime);
        startTimePicker = (TimePicker) view.findViewById(R.id.timePickerStart);
        endTimePicker = (TimePicker) view.findViewById(R.id.timePickerEnd);

        TimePickerUtil.setTimePickerDividerColor(getBaseContext(), startTimePicker, R.color.time_picker_divider);
        TimePickerUtil.setTimePickerDividerColor(getBaseContext(), endTimePicker, R.color.time_picker_divider);

        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);
        mTempTrackTimeQuantum=mTrackTimeQuantum;
        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                startHour = hourOfDay;
                startMin = minute;
                String sHour = String.valueOf(hourOfDay);
                String sMin = String.valueOf(minute);
                if (sHour.length() == 1) {
                    sHour = "0" + sHour;
                }
                if (sMin.length() == 1) {
                    sMin = "0" + sMin;
                }
                startTime = sHour + ":" + sMin;
                String mChooseDate = yearMonDay + " " + startTime + "-" + endTime;
                mTempTrackTimeQuantum =mChooseDate;
                tvDate.setText(mChooseDate);
            }
        });


        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // 结束时间不能晚于当天的最晚可选时间
                if (hourOfDay > curDayEndHour || (hourOfDay == curDayEndHour && minute > curDayEndMin)) {
                    TimePickerUtil.setTimePickerTime(endTimePicker, curDayEndHour, curDayEndMin);
                    return;
                }
                endHour = hourOfDay;
                endMin = minute;
                String sHour = String.valueOf(hourOfDay);
                String sMin = String.valueOf(minute);
                if (sHour.length() == 1) {
                    sHour = "0" + sHour;
                }
                if (sMin.length() == 1) {
                    sMin = "0" + sMin;
                }
                endTime = sHour + ":" + sMin;
                String mChooseDate = yearMonDay + " " + startTime + "-" + endTime;
                mTempTrackTimeQuantum =mChooseDate;
                tvDate.setText(mChooseDate);
            }
        });

        tvDate.setText(choiceDate + " " + timeQuantum);
        // The cap is computed before the pickers are preset at the end of this method, so any
        // listener call caused by that preset already sees the right limit.
        boolean current = yearMonDay.equals(TimeUtils.getCurDate());
        if (current) {
            String[] split = TimeUtils.getCurHourMin().split(":");
            curDayEndHour = Integer.valueOf(split[0]);
            curDayEndMin = Integer.valueOf(split[1]);
        } else {
            curDayEndHour = 23;
            curDayEndMin = 59;
        }


        tvChangeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start must not be later than the end; equal times are accepted.
                if (startHour > endHour) {
                    showToast("请选择起始时间小于结束时间的时间段");
                    return;
                } else if (startHour == endHour && startMin > endMin) {
                    showToast("请选择起始时间小于结束时间的时间段");
                    return;
                }
                mPopWindow.dismiss();
                mTrackTimeQuantum=mTempTrackTimeQuantum;
                // Seconds are added to cover whole minutes: for a start of 08:05 and an end of
                // 17:30 on date D, the range becomes "D 08:05:00" to "D 17:30:59".
                mStartTime = yearMonDay + " " + startTime + ":00";
                mEndTime = yearMonDay + " " + endTime + ":59";

                //刷新时间显示
                mTvTrackDate.setText(mTrackTimeQuantum);
                //重新加载轨迹
                mSegment.startTime=mStartTime;
                mSegment.endTime=mEndTime;
                // Drawn state is cleared before the new request, so the reply starts from empty
                // point lists.
                resetTrack();
                getTrackByTime();
            }          });

        mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0); //设置PopupWindow显示在底部

        // Splits "HH:mm-HH:mm" to preset both pickers and the startTime and endTime strings. If a
        // part is missing or not a number, the exception is swallowed and the pickers keep their
        // current values.
        try {
            String[] split = timeQuantum.split("-");
            startTime = split[0];
            endTime = split[1];
            String[] startHourMinStr = startTime.split(":");
            String[] endHourMinStr = endTime.split(":");
            TimePickerUtil.setTimePickerTime(startTimePicker, Integer.parseInt(startHourMinStr[0]), Integer.parseInt(startHourMinStr[1]));
            TimePickerUtil.setTimePickerTime(endTimePicker, Integer.parseInt(endHourMinStr[0]), Integer.parseInt(endHourMinStr[1]));
        } catch (Exception e) {
        }
    }
    /**
     * Latest hour and minute the end picker may select on the chosen day.
     */
    int curDayEndHour;
    int curDayEndMin;
    /**
     * 刷新轨迹（重新加载新的轨迹）
     */
    private void resetTrack() {
        mPoints.clear();
        mPointsLine.clear();
        MAX =0;
        mTracePlayProgress = MIN;
        mPlay.setChecked(false);
        mPlay.setEnabled(false);
        if(mMarkerEnd!=null&&mMarkerStart!=null){
            mMarkerStart.remove();
            mMarkerEnd.remove();
        }
        if (mLineOverlay2 != null) {
            mLineOverlay2.remove();
            mLineOverlay2 = null;
        }

        if (mLineOverlay != null) {
            mLineOverlay.remove();
            mLineOverlay = null;
        }
    }


    /**
     * Sends TrackByDate for the device; the reply is handled in onEventMainThread and passed to
     * initCalendarPoints.
     */
    private void getAllSegmentDay(String dtData) {
        mSProxy.Method("TrackByDate", dtData);
    }

    /**
     * Passes the returned date strings to the calendar painter, which marks those days in the
     * popup currently held in caleDate.
     */
    private void initCalendarPoints(List<String> trackDays) {
        InnerPainter innerPainter = this.caleDate.getCalendarPainter();
        innerPainter.setPointList(trackDays);
    }


    @Override
    public void onBackPressed() {
        // An open popup takes the back press first, and only a second press closes the activity.
        if(mPopWindow!=null&&mPopWindow.isShowing()){
            mPopWindow.dismiss();
            return ;
        }
        finish();
    }
}
