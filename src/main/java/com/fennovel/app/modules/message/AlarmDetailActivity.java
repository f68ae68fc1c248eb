/*
 * Shows one alarm on a map. The alarm passed in the launching intent supplies an address label and
 * a coordinate. The map marks that point, zooms in, and shows a pop-up with the alarm's details
 * once the map has loaded or when the marker is tapped. onCreate reads the intent before creating
 * the map, so mLatlng is set by the time onMapReady runs. onMapReady then measures the marker
 * height and creates the marker that showInfoWindow relies on, and registers the loaded callback
 * that triggers the first pop-up.
 */
package com.fennovel.app.modules.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.AlarmInfo;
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

public class AlarmDetailActivity extends BaseActivity implements OnMapReadyCallback, OnMapLoadedCallback {
    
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
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_alarm_detail_activity);
        super.onCreate(savedInstanceState);
        // Runs before the map is created, so the coordinate read here is ready when onMapReady
        // places the marker.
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
    
    private void getIntentDatas() {
        // The alarm arrives as a Serializable extra under the key "alarm"; when it is absent, the
        // label, coordinate and address lookup below are all skipped.
        mAlarm = (AlarmInfo)getIntent().getExtras().getSerializable("alarm");
        if (null != mAlarm) {
            String addr = (mAlarm.addr == null) ? "" : mAlarm.addr;
            mLocateAndAddr.setText(addr);
            mLatlng = new MyLatLng(Double.valueOf(mAlarm.lat), Double.valueOf(mAlarm.lng));
            // The parsed point is replaced by its gpsConversion result, and only the converted
            // point is used afterwards for the address lookup, marker, camera and pop-up.
            mLatlng = mLatlng.gpsConversion(mLatlng);
            // With no stored address the label starts empty and is filled asynchronously from a
            // lookup on the converted point; addressDetail is not used.
            if (null == mAlarm.addr || mAlarm.addr.isEmpty()) {
                Map.getAddress(this, mLatlng, new OnGetAddressCallback() {
                    
                    @Override
                    public void onGetAddress(String address, String addressDetail) {
                        mLocateAndAddr.setText(address);
                        
                    }
                });
            }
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
        mMap.onDestroy();
        mMap = null;
        // The bitmap is only decoded in onMapReady, so it may not exist yet when the activity is
        // destroyed.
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
        
        // The drawable is decoded only to learn its pixel height, which later offsets the pop-up
        // above the icon; the marker itself uses the descriptor built from the same resource.
        mBitmapCar = BitmapFactory.decodeResource(getResources(), R.drawable.device_alarm_marker);
        mMarkerHeight = mBitmapCar.getHeight();
        mDeviceDescriptor = new MyBitmapDescriptor(R.drawable.device_alarm_marker);
        
        // A point of exactly (0, 0) is treated as having no position, so no marker is added and
        // the camera is not moved; any other point gets a marker and a zoom to level 18.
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
        // A new layout is inflated on every call, so each showing gets fresh views filled from
        // mAlarm.
        View view = getLayout(R.layout.common_info_window);
        TextView tvName = (TextView)view.findViewById(R.id.device_command_title_tv);
        TextView tvGt = (TextView)view.findViewById(R.id.common_gt_tv);
        TextView tvImei = (TextView)view.findViewById(R.id.common_imei_tv2);
        TextView tvTime = (TextView)view.findViewById(R.id.common_date_tv);
        TextView tvWarnTitle = (TextView)view.findViewById(R.id.warn_title);
        tvWarnTitle.setText(mLanguageUtil.getString("common_imei_i"));
        
        tvName.setText(mAlarm.statusName);
        
        // The second line prefers the car owner, falls back to the device name, and is hidden when
        // both are empty.
        if (!TextUtils.isEmpty(mAlarm.getCarOwner())) {
            tvGt.setText(mAlarm.getCarOwner());
        } else if (!TextUtils.isEmpty(mAlarm.devName)) {
            tvGt.setText(mAlarm.devName);
        } else {
            tvGt.setVisibility(View.GONE);
        }
        
        tvImei.setText(mAlarm.imei);
        tvTime.setText(mAlarm.pushTime);
        return view;
    }
    
    @Override
    public void onMapLoaded() {
        // Requires a projection and a usable point: non-null, latitude below 90 and not (0, 0).
        // The last test matches the one that decides whether onMapReady created mAlarmMarker,
        // which showInfoWindow uses.
        if (mMap.getProjection() != null && mLatlng != null && mLatlng.latitude < 90 && (mLatlng.latitude != 0 || mLatlng.longitude != 0)) {
            showInfoWindow();
        }
    }
}
