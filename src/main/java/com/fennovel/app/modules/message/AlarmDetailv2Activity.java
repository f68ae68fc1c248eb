/*
 * Shows one alarm on a map from the alarm passed in the intent, with the pop-up's device name
 * fetched from the server instead of taken from that alarm. onCreate registers with EventBus,
 * builds the pop-up view once, reads the alarm and sends GetDeviceAlarmInfo for its IMEI, and then
 * creates the map. The reply arrives in onEventMainThread, which stores the name and updates the
 * shared pop-up view. The map callbacks place the marker, zoom in and show that same view, and
 * onDestroy unregisters from EventBus.
 */
package com.fennovel.app.modules.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.AlarmBean;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

public class AlarmDetailv2Activity extends BaseActivity implements OnMapReadyCallback, OnMapLoadedCallback {

    @ViewInject(R.id.track_hint_device_name)
    TextView mLocateAndAddr;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    private Map mMap;
    private View mMapView;

    private Bitmap mBitmapCar;
    private int mMarkerHeight;
    private MyLatLng mLatlng;
    private MyBitmapDescriptor mDeviceDescriptor;
    private MyMarker mAlarmMarker;
    private AlarmInfo mAlarm;// 告警信息对象
    private String mImei;
    private String mDevName;
    private View vWindowView;//封装图标弹出框
    //图标弹出框控件
    private TextView vAlarmType;
    private TextView vDeviceName;
    private TextView vImei;
    private TextView vAlarmTime;
    private TextView tvWarnTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_alarm_detail_activity);
        super.onCreate(savedInstanceState);
        // Registered before getIntentDatas sends the request, so the reply event can reach
        // onEventMainThread; this is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Must run before getIntentDatas, because the reply handler writes the device name into
        // vDeviceName, which is created here.
        initAlarmPop();
        getIntentDatas();
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {

            @Override
            public void location() {
                mMap.location(mLatlng);
            }
        });
    }

    /**
     * 初始化封装图标控件
     */
    private void initAlarmPop() {
        // The pop-up is inflated once and kept in fields; getWindowInfoView and setDevName refill
        // this same view instead of creating a new one.
        vWindowView = getLayout(R.layout.common_info_window);
        vAlarmType = (TextView) vWindowView.findViewById(R.id.device_command_title_tv);
        vDeviceName = (TextView) vWindowView.findViewById(R.id.common_gt_tv);
        vImei = (TextView) vWindowView.findViewById(R.id.common_imei_tv2);
        vAlarmTime = (TextView) vWindowView.findViewById(R.id.common_date_tv);
        tvWarnTitle = (TextView) vWindowView.findViewById(R.id.warn_title);

    }

    private void getDeviceAlarmInfo(String imei) {
        // The wait dialog stays up until onEventMainThread sees the success or failure flag for
        // this method name; the result comes back through EventBus, not as a return value.
        showProgressDialog(getString(R.string.common_wait_text));
        mSProxy.Method("GetDeviceAlarmInfo", imei);
    }

    private void getIntentDatas() {
        // When no alarm is passed, mLatlng stays unset and no device request is sent.
        mAlarm = (AlarmInfo) getIntent().getExtras().getSerializable("alarm");
        if (null != mAlarm) {
            String addr = (mAlarm.addr == null) ? "" : mAlarm.addr;
            mLocateAndAddr.setText(addr);
            mLatlng = new MyLatLng(Double.valueOf(mAlarm.lat), Double.valueOf(mAlarm.lng));
            // Only the converted point is used afterwards, for the address lookup, marker, camera
            // and pop-up.
            mLatlng = mLatlng.gpsConversion(mLatlng);
            // With no stored address the label starts empty and is filled asynchronously from a
            // lookup on the converted point.
            if (null == mAlarm.addr || mAlarm.addr.isEmpty()) {
                Map.getAddress(this, mLatlng, new OnGetAddressCallback() {

                    @Override
                    public void onGetAddress(String address, String addressDetail) {
                        mLocateAndAddr.setText(address);

                    }
                });
            }
            // The request uses the IMEI of the intent alarm and is sent only when an alarm was
            // passed.
            mImei = mAlarm.imei;
            getDeviceAlarmInfo(mImei);

        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(getString(R.string.common_alarm_detail_text));
    }

    @Override
    public void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops reply events from reaching the views while the map and bitmap
        // are torn down.
        EventBus.getDefault().unregister(this);
        mMap.onDestroy();
        mMap = null;
        if (mBitmapCar != null) {
            mBitmapCar.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMap.hideZoomControls();
            mMapControlView.setMap(mMap);
        }
        mMap.setOnMapLoadedCallback(this);

        // The drawable is decoded only for its pixel height, which lifts the pop-up above the
        // icon.
        mBitmapCar = BitmapFactory.decodeResource(getResources(), R.drawable.device_alarm_marker);
        mMarkerHeight = mBitmapCar.getHeight();
        mDeviceDescriptor = new MyBitmapDescriptor(R.drawable.device_alarm_marker);

        // A point of exactly (0, 0) counts as no position, so no marker is added and the camera is
        // not moved; any other point gets a marker and a zoom to level 18.
        if (mLatlng.latitude != 0 || mLatlng.longitude != 0) {
            MyMarkerOptions options = new MyMarkerOptions().position(mLatlng).icon(this.mDeviceDescriptor);
            mAlarmMarker = mMap.addMarker(options);
            MyCameraUpdate update = new MyCameraUpdate();
            update.newLatLngZoom(mLatlng, 18f);
            mMap.animateCamera(update);

        }

        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(MyMarker marker) {

                showInfoWindow();
                return false;
            }
        });
    }

    private void showInfoWindow() {
        View view = getWindowInfoView();
        // The negative height lifts the pop-up above the icon; for example, a 60-pixel icon gives
        // an offset of -60. mAlarmMarker exists only when the point is not (0, 0).
        mMap.showWindowInfo(mLatlng, view, -mMarkerHeight);
        mAlarmMarker.showInfoWindow();
        MapUtil.moveMapWindowCenter(mMap, mLatlng, view, mMarkerHeight);
    }

    public View getWindowInfoView() {
        // Each call refills the single shared pop-up view. The name line reads mDevName, which
        // stays null until the server reply arrives, so the line is hidden until then.
        tvWarnTitle.setText(mLanguageUtil.getString("common_imei_i"));
        vAlarmType.setText(mAlarm.statusName);
        setDevName(mDevName);
        vImei.setText(mAlarm.imei);
        vAlarmTime.setText(mAlarm.pushTime);
        return vWindowView;
    }

    @Override
    public void onMapLoaded() {
        // The (0, 0) test matches the one that decides whether onMapReady created mAlarmMarker,
        // which showInfoWindow needs.
        if (mMap.getProjection() != null && mLatlng != null && mLatlng.latitude < 90 && (mLatlng.latitude != 0 || mLatlng.longitude != 0)) {
            showInfoWindow();
        }
    }

    public void onEventMainThread(EventBusModel eventModel) {
        // Only GetDeviceAlarmInfo replies are handled, and any other event is ignored. Success and
        // failure both close the wait dialog, and the name is updated only on success with code 0
        // and a non-null AlarmBean.
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetDeviceAlarmInfo"))) {
            closeProgressDialog();
            if (eventModel.getCode() == 0) {
                AlarmBean alarmBean = (AlarmBean) eventModel.getData().getData();
                if (null != alarmBean) {
                    // Kept in mDevName as well, so later getWindowInfoView calls keep showing the
                    // name, while setDevName updates the current view right away.
                    mDevName = alarmBean.devName;
                    setDevName(mDevName);
                }
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("GetDeviceAlarmInfo"))) {
            closeProgressDialog();
        }
    }

    /**
     * 设置名称
     *
     * @param devName
     */
    private void setDevName(String devName) {
        // A null or empty name hides the line, and a later non-empty name makes it visible again.
        if (!TextUtils.isEmpty(devName)) {
            vDeviceName.setVisibility(View.VISIBLE);
            vDeviceName.setText(devName);

        } else {
            vDeviceName.setVisibility(View.GONE);
        }
    }

}
