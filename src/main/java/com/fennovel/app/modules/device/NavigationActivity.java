/*
 * Plans a route from the phone to a vehicle's last reported position and then opens the navigation
 * screen. Three asynchronous results have to meet: the GetLocation reply fills mDeviceLatLng and
 * only then starts the phone lookup, MyLocation fills mStartLatLng, and NaviManager reports code 2
 * through onNavi. Both the phone lookup and code 2 call routePlan, which plans only when its
 * checks pass. Code 3 passes the vehicle position and the installed map apps to
 * BaiduNavigationActivity; every failure path shows a toast and closes the screen.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.NaviManager;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnNaviErrorListener;
import com.lidroid.xutils.view.annotation.ContentView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 导航到车辆：取车辆最后位置（GetLocation）和手机位置，用 NaviManager 规划路线，
 * 规划好后进入 BaiduNavigationActivity（extras "imei"、"lat"、"lng"、"map_type_list"）。
 * extra "imei"。
 */
@ContentView(R.layout.activity_navigation)
public class NavigationActivity extends BaseActivity implements OnNaviErrorListener {

    private String mImei;
    private NaviManager mNaviManager;
    /** 车辆位置（设备坐标） */
    private MyLatLng mDeviceLatLng;
    /** 手机位置 */
    private MyLatLng mStartLatLng;
    /**
     * Filled once in onCreate before any request and passed on as the map_type_list extra.
     */
    private ArrayList<MapAppBean> mMapApps = new ArrayList<>();
    /** 导航是否已初始化成功 */
    private boolean mNaviInited;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_navagation"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Null when the caller gave no imei; it is sent to GetLocation as is.
        mImei = getIntent().getStringExtra("imei");
        initMapApps();
        mNaviManager = new NaviManager(this);
        mNaviManager.setOnNaviErrorListener(this);
        getDeviceLocation();
    }

    private void getDeviceLocation() {
        showProgressDialog(getString(R.string.screens_device_navigation_locating));
        // With no logged-in user an empty id is sent instead of stopping the request.
        String userId = GlobalData.getUser() == null ? "" : GlobalData.getUser().id;
        mSProxy.Method("GetLocation", userId, mImei, "", "");
    }

    public void onEventMainThread(EventBusModel em) {
        if (em.flag == null || !"NavigationActivity.getDeviceLocation".equals(em.caller)) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            if (em.getCode() == 0) {
                PackageModel pm = em.getData();
                // A null model or an isNullRecord reply falls through to the no-result toast and
                // closes the screen.
                if (pm != null && !pm.isNullRecord) {
                    DeviceLocation location = (DeviceLocation) pm.getData();
                    mDeviceLatLng = new MyLatLng(location.latitudeAsDouble(), location.longitudeAsDouble());
                    // The progress dialog stays open through the phone lookup and route planning;
                    // onNavi closes it.
                    getPhoneLocation();
                    return;
                }
                showToast(mLanguageUtil.getString("common_not_result"));
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
            // Reached for an empty record or a non-zero code; either way there is nothing to
            // navigate to, so the screen closes.
            closeProgressDialog();
            finish();
        } else if (em.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            finish();
        }
    }

    private void getPhoneLocation() {
        new MyLocation(this, new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng latLng, String address) {
                mStartLatLng = latLng;
                routePlan();
            }
        }).onLocation();
    }

    /**
     * 两个位置都有且导航已初始化时规划路线（导航未初始化时 NaviManager 报 1）；结果由 onNavi 收到。
     */
    private void routePlan() {
        // Returns early while navigation has not reported code 2 and isNavi() is true, or while
        // either position is still missing; the later of the two callbacks calls again.
        if ((!mNaviInited && mNaviManager.isNavi()) || mStartLatLng == null || mDeviceLatLng == null) {
            return;
        }
        // The device position goes through gpsConversion just for planning; the phone position is
        // used as MyLocation returned it.
        mNaviManager.routeplanToNavi(mStartLatLng, mDeviceLatLng.gpsConversion(mDeviceLatLng));
    }

    /**
     * 1 初始化失败或规划失败，2 初始化成功，3 路线规划好。
     */
    @Override
    public void onNavi(int code) {
        switch (code) {
            case 2:
                // 初始化成功，位置都有时开始规划
                mNaviInited = true;
                routePlan();
                break;
            case 3:
                closeProgressDialog();
                Intent intent = new Intent(this, BaiduNavigationActivity.class);
                intent.putExtra("imei", mImei);
                // Sends the stored device coordinates, not the gpsConversion result used for
                // planning.
                intent.putExtra("lat", mDeviceLatLng.latitude);
                intent.putExtra("lng", mDeviceLatLng.longitude);
                intent.putExtra("map_type_list", mMapApps);
                startActivity(intent);
                finish();
                break;
            default:
                // Code 1 and any other value not handled above end here.
                closeProgressDialog();
                showToast(getString(R.string.screens_device_navigation_failed));
                finish();
                break;
        }
    }

    /**
     * 手机上装了的地图 App，导航界面里可以改用它们（谷歌地图只在 MAP_TYPE 为 google 时提供）。
     */
    private void initMapApps() {
        // Google Maps is offered only when MAP_TYPE equals google ignoring case and the app is
        // installed; the other three depend only on installation. The list keeps this order
        // (Google, Baidu, Gaode, Tencent) while the ids set are 3, 1, 2 and 4, so list position
        // and id differ.
        if (Constant.MAP_TYPE.equalsIgnoreCase("google") && isInstalled("com.google.android.apps.maps")) {
            addMapApp(3, "navagation_google_map", R.drawable.navigation_google_map_icon);
        }
        if (isInstalled("com.baidu.BaiduMap")) {
            addMapApp(1, "navagation_baidu_map", R.drawable.baidu_map_icon);
        }
        if (isInstalled("com.autonavi.minimap")) {
            addMapApp(2, "navagation_gaode_map", R.drawable.gaode_map_icon);
        }
        if (isInstalled("com.tencent.map")) {
            addMapApp(4, "navagation_tenxun_map", R.drawable.tencent_map_icon);
        }
    }

    private void addMapApp(int id, String nameKey, int drawable) {
        MapAppBean bean = new MapAppBean();
        bean.id = id;
        bean.name = mLanguageUtil.getString(nameKey);
        bean.drawable = drawable;
        mMapApps.add(bean);
    }

    private boolean isInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
