/*
 * Shows one dealer vehicle on a map, taking the bean from the "dealer_vehicle" extra. onCreate
 * builds the map, titles the screen with the driver name, draws a status marker that the camera
 * moves to, and looks up the street address. mDevice and mCurrentDevice refer to the same bean;
 * the click handler packs its IMEI and other fields into extras for the track, navigation, detail,
 * panorama and command screens. onResume, onPause and onDestroy pass their lifecycle calls on to
 * the map wrapper.
 */
package com.fennovel.app.dealer;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.dealer.entitys.DealerVehicleBean;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.DeviceHistoricalTrackActvitiy;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.NavigationActivity;
import com.fennovel.app.modules.device.PanoramaActivity;
import com.fennovel.app.modules.device.VehicleDetailActivity;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_dealer_veh_location)
public class DealerVehicleLocationActivity extends BaseActivity implements OnMapReadyCallback {
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.tv_addr)
    TextView tvAddr;
    @ViewInject(R.id.tv_gps_time)
    TextView tvGpsTime;
    public View mMapView;
    private Map mMap;
    private MyCircleOverlay mCircleOverlay;
    private MarkerView mMarkerView;
    private DeviceLocation mDeviceLocation;
    private DealerVehicleBean mDevice, mCurrentDevice;
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    private ShareHelper mShareHelper;
    private String mLat, mLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A missing entry leaves mDevice null, and the whole title, marker and address setup below
        // is skipped.
        mDevice = (DealerVehicleBean) bundle.getSerializable("dealer_vehicle");

        // Both fields share one bean: most click cases read mCurrentDevice, while panorama, the
        // track trip flag and the command case read mDevice.
        mCurrentDevice = mDevice;

        mMap = new Map();
        // The wrapper builds the map inside the R.id.map container and is given savedInstanceState
        // so the map can restore its own state.
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        // Readiness can arrive later than onCreate, so the control view is wired in onMapReady
        // rather than here.
        mMap.setOnMapReadyCallback(this);
        mMap.hideZoomControls();

        if (mDevice != null) {
            mLat = mDevice.getLat();
            mLng = mDevice.getLng();
            String gpsTime = mDevice.getGpsTime();
            initTitler(mDevice.getDriverName());
            // The marker is drawn before the address lookup; refreshMaker returns without drawing
            // when the coordinates are empty.
            refreshMaker(mDevice);
            initAddr(gpsTime, mLat, mLng);
        }

    }

    @Override
    public void initNavigationBar() {

    }

    private void initTitler(String driverName) {
        // Concatenating "" turns a null driver name into the text "null" rather than passing null
        // to the title.
        getNavigation().setNavTitle(driverName + "");
    }

    /**
     * The GPS time is shown at once; the address comes from mCurrentDevice's own coordinate after
     * gpsConversion and is written in the callback when the lookup returns.
     */
    private void initAddr(String gpsTime, String mLat, String mLng) {
        tvGpsTime.setText(gpsTime);
        MyLatLng myLatLng = mCurrentDevice.getMyLatLng();
        if (myLatLng != null) {
            MyLatLng myLatLng1 = myLatLng.gpsConversion(myLatLng);
            Map.getAddress(this, myLatLng1, new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String addr, String name) {
                    tvAddr.setText(addr);
                }
            });
        } else {
            // Without a coordinate, a fixed "no location" text is shown and no lookup is made.
            tvAddr.setText("暂无定位信息");
        }
    }

    @Override
    public void onMapReady() {
        // The control view gets the map only when the wrapper holds a live map; zoom controls are
        // hidden again here as well as in onCreate.
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
    }

    /**
     * Each case except panorama and command passes the vehicle's IMEI to the next screen through
     * startActivity with a Bundle.
     */
    @OnClick({R.id.id_turn_panorama, R.id.tv_order, R.id.tv_track, R.id.tv_detail, R.id.ll_navgation, R.id.tv_catch_veh})
    private void onClick(View v) {
        int vId = v.getId();
        Bundle bundle = new Bundle();
        switch (vId) {
            case R.id.tv_catch_veh:
                Bundle ba = new Bundle();
                ba.putString("imei", mCurrentDevice.imei);
                ba.putString("devicename", mCurrentDevice.driverName);
                ba.putString("speedType", mCurrentDevice.speed);
                // ActivationFlag is always "1", ExpireFlag carries the trip flag, and "arraylist"
                // is null; "userid" is added only when a user with a non-null id is logged in.
                ba.putString("ActivationFlag", "1");
                ba.putString("ExpireFlag", mCurrentDevice.tripFlag);
                ba.putSerializable("arraylist", null);
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    ba.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, ba);
                break;
            case R.id.ll_navgation:
                bundle.putString("imei", mCurrentDevice.imei);
                startActivity(NavigationActivity.class, bundle);
                break;
            //实景图
            case R.id.id_turn_panorama:
                // A tap that Functions.isFastClick reports as too quick returns before any screen
                // opens.
                if (Functions.isFastClick()) {
                    return;
                }
                if (mDevice != null) {
                    Intent intent = new Intent(this, PanoramaActivity.class);
                    // The panorama gets the bean's unconverted coordinate, unlike the marker,
                    // which uses the gpsConversion result.
                    intent.putExtra("DeviceLocation", mDevice.getMyLatLng());
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.no_fullview));
                }
                break;
            case R.id.tv_detail:
                bundle.putString("imei", mCurrentDevice.imei);
                startActivity(VehicleDetailActivity.class, bundle);
                break;
            case R.id.tv_track:
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.driverName);
                bundle.putString("icon", mCurrentDevice.icon);
                bundle.putString("tripflag", mDevice.tripFlag);
                startActivity(DeviceHistoricalTrackActvitiy.class, bundle);
                break;

            //指令
            case R.id.tv_order:
                Intent intent = new Intent(this, CommandActivity.class);
                intent.putExtra("imei", mDevice.imei);
                intent.putExtra("icon", mDevice.icon);
                startActivity(intent);
                break;
        }
    }

    //刷新地图
    private void refreshMaker(DealerVehicleBean mDeviceBean) {

        // A null bean, a null or empty latitude or an empty longitude draws nothing and leaves the
        // camera where it is.
        if (mDeviceBean == null || mDeviceBean.getLat() == null || mDeviceBean.getLat().length() == 0 || mDeviceBean.getLng().length() == 0) {
            return;
        }

        MyLatLng myLatLng = new MyLatLng(mDeviceBean.latitudeAsDouble(), mDeviceBean.longitudeAsDouble());
        //处理经纬度纠正
        MyLatLng myLatLng1 = myLatLng.gpsConversion(myLatLng);
        // The status is compared as a string: "0" gives a grey offline label, "1" a red stationary
        // label, and any other value, such as 2 or -1, a green moving label with the move icon.
        String strStatus = mDeviceBean.getStatus() + "";
        String statusStr = "";
        if (mDeviceBean.getDriverName() != null) {
            statusStr = mDeviceBean.getDriverName();
        } else {
            statusStr = mDeviceBean.getImei();
        }

        String tag = "";
        MarkerView markerView = new MarkerView(DealerVehicleLocationActivity.this);
        if (strStatus.equalsIgnoreCase("0")) {
            markerView.setMarkerContent("已离线", R.drawable.common_grey_999999_radius_10, R.color.c_white);
            tag = "offline";
        } else if (strStatus.equalsIgnoreCase("1")) {
            markerView.setMarkerContent("静止中", R.drawable.common_red_radius_10, R.color.c_white);
            tag = "static";
        } else {
            markerView.setMarkerContent("行驶中", R.drawable.common_green_radius_10, R.color.c_white);
            tag = "online";
        }

        markerView.setIcon(getIconRes(tag));

        MyBitmapDescriptor bitmapDescriptorFactory = new MyBitmapDescriptor(markerView);

        MyMarkerOptions markerOptions = new MyMarkerOptions().position(myLatLng1).icon(bitmapDescriptorFactory);
        // If addMarker returns null, no IMEI is attached, but the camera is still centred.
        MyMarker addOverlay = mMap.addMarker(markerOptions);
        if (addOverlay != null) {
            Bundle bundle = new Bundle();
            // The IMEI is stored under the key "marker" in the marker's extra info.
            bundle.putString("marker", mDeviceBean.getImei());
            addOverlay.setExtraInfo(bundle);
        }
        setMarkerCenter(myLatLng1);
    }

    /**
     * Any tag other than the three handled falls back to the offline car icon.
     */
    private int getIconRes(String tag) {
        int iconRes = R.drawable.icon_map_car_offline;
        switch (tag) {
            case "offline":
                iconRes = R.drawable.icon_map_car_offline;
                break;
            case "static":
                iconRes = R.drawable.icon_map_car_static;
                break;
            case "online":
                iconRes = R.drawable.icon_map_car_move;
                break;
        }
        return iconRes;
    }


    /**
     * marker居中
     *
     * @param myLatLng
     */
    private void setMarkerCenter(MyLatLng myLatLng) {

        // Without an underlying projection, the camera animates to the point at zoom 17 and the
        // method then returns. Otherwise the point is projected to the screen, shifted by offset
        // and projected back, and the camera pans to it at the current zoom; with offset 0 it pans
        // to the marker's own position.
        MyProjection projection = mMap.getProjection();

        if (myLatLng != null && projection.mProjection == null) {
            mMap.animateCamera(new MyCameraUpdate().newLatLng(myLatLng), 17);
        }

        if (projection.mProjection == null || myLatLng == null)
            return;
        int offset = 0;
        Point point = projection.toScreenLocation(myLatLng);
        point.y = point.y + offset;
        MyLatLng latLng = projection.fromScreenLocation(point);
        mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng));
    }

    @Override
    protected void onResume() {
        // The map wrapper is resumed before super and paused before super, mirroring each other.
        mMap.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
