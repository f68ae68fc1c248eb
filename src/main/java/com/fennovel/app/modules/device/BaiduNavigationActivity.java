/*
 * Runs Baidu SDK turn-by-turn guidance toward a tracked device and keeps the destination following
 * that device as it moves. onCreate reads the device imei, the starting coordinates and the list
 * of other map apps from the intent extras. It builds the guidance view through
 * IBNRouteGuideManager and wraps it in a frame with an icon that opens a popup list of those apps.
 * A Handler loop asks the service proxy for the device location once a minute, and
 * onEventMainThread receives each reply, converts it and resets the guidance end node when the
 * position changed. Picking a list entry injects two back key presses from a worker thread and
 * then posts a message that launches the chosen external map, while the lifecycle callbacks are
 * forwarded to the route guide manager.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.NavigationUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 百度导航界面
 * 
 */
public class BaiduNavigationActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "BaiduNavigationActivity";

    /**
     * Destination currently handed to guidance; it starts as the unconverted intent coordinates
     * and later holds the converted position from each location reply, and it is compared against
     * to skip redundant resets.
     */
    private MyLatLng mEndLatlng; // 终点
    private PopupWindow mPopupWindow;
    private ArrayList<MapAppBean> mapAppBeenList;
    /**
     * Index of the list entry last tapped; written on the UI thread in onItemClick and read when
     * message 11 is handled.
     */
    private int mposition;
    /**
     * Limits the no-result toast to the first empty reply; it is also cleared by the first
     * successful end-node reset.
     */
    private boolean isFirstRequest = true;
    private Map mMap;

    protected ServiceProcessProxy mSProxy;
    private IBNRouteGuideManager mRouteGuideManager;

    private NavigationUtil navigationUtil;
    /**
     * Latest raw device position, which openOtherMap converts per target app; it starts as the
     * intent coordinates and is replaced by every reply carrying both coordinates.
     */
    private MyLatLng vLatlng;
    private final static int GET_DEVICE_LOCATION = 102; // 获取设备位置
    /**
     * 60 * 1000 = 60000 ms, used both as the delay before the first request and as the re-arm
     * interval.
     */
    public final static int GET_DEVICE_LOCATION_DELAY = 60 * 1000;  // 获取设备位置周期 1分钟
    private String mImei;
    private FrameLayout frameLayout;

    /**
     * Created on the activity's thread, so both messages run on the main thread, including message
     * 11 posted from the worker thread in onItemClick.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DEVICE_LOCATION:
                    getDeviceLocation();
                    // Re-posting after every request keeps the poll running, even when
                    // getDeviceLocation returned early; only removeMessages in onDestroy ends the
                    // loop.
                    sendEmptyMessageDelayed(GET_DEVICE_LOCATION, GET_DEVICE_LOCATION_DELAY);
                    break;
                case 11:
                    MapAppBean mapAppBean = mapAppBeenList.get(mposition);
                    int drawable = mapAppBean.drawable;
                    openOtherMap(drawable);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The launching intent must carry extras with imei, lat, lng and map_type_list; a missing
        // lat or lng reads as 0.0 from the Bundle.
        mImei = getIntent().getExtras().getString("imei");
        Double lat = getIntent().getExtras().getDouble("lat");
        Double lng = getIntent().getExtras().getDouble("lng");
        vLatlng = new MyLatLng(lat, lng);
        if (mEndLatlng == null) { // 首次进入
            mEndLatlng = vLatlng;
        }
        // The list must be non-null, because getParentView and the adapter both call size() on it.
        mapAppBeenList = (ArrayList<MapAppBean>) getIntent().getExtras().getSerializable("map_type_list");
        mMap = new Map();
        // Built before the guidance view so that navigationUtil exists for openOtherMap and the
        // popup exists when the icon is tapped.
        if (mPopupWindow == null) {
            mPopupWindow = getSelectWindow();
        }
        // 导航开始时显示全览
        BaiduNaviManagerFactory.getProfessionalNaviSettingManager().setStartByFullView(true);

        // 获取导航控制模块
        mRouteGuideManager = BaiduNaviManagerFactory.getRouteGuideManager();
        // 创建导航引导视图
        View view = mRouteGuideManager.onCreate(this, mOnNavigationListener);
        // If the SDK returns no view, no content view is set and the selection icon is never
        // created.
        if (view != null) {
            // 设置导航引导页面视图
            setContentView(getParentView(view));
        }

        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first request is sent only after a full period (60 s), so until then guidance heads
        // for the intent coordinates.
        mHandler.sendEmptyMessageDelayed(GET_DEVICE_LOCATION, GET_DEVICE_LOCATION_DELAY);
    }

    /**
     * 获取设备位置
     */
    private void getDeviceLocation() {
        // Stops requests with no logged-in user or after onDestroy has set isDestroy.
        if (GlobalData.getUser() == null || isDestroy) {
            return;
        }
        LogUtil.e("lun", "********************* 更新11111111线路 ***********************");
        // The result is not returned here; it arrives asynchronously as an EventBusModel that
        // onEventMainThread matches by the GetLocation success flag and this caller name.
        mSProxy.Method("GetLocation", GlobalData.getUser().id, mImei, "", "");
    }
    /**
     * 得到自定义的父View
     *
     * @return
     */
    private FrameLayout getParentView(View view) {
        // The SDK view is added before the icon, so the icon is drawn on top of the guidance
        // screen in the top-right corner.
        frameLayout = new FrameLayout(this);
        ImageView iv = new ImageView(this);
        //定义组件的布局样式
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        //设置组件的外边距
        layoutParams.setMargins(5, SlideBottomPanel.getStatusBarHeight() + 25, 20, 5);
        layoutParams.width = dip2px(20);
        layoutParams.height = dip2px(20);
        //设置组件的对齐方式
        layoutParams.gravity = Gravity.RIGHT;
        iv.setLayoutParams(layoutParams);
        iv.setImageResource(R.drawable.select);
        frameLayout.addView(view);
        // The icon is only attached when at least one other map app is available.
        if (mapAppBeenList.size() > 0) {
            frameLayout.addView(iv);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vWidth = v.getWidth();
                int mPhoneWidth = mPopupWindow.getWidth();
                // showAsDropDown aligns the popup's left edge with the icon's, so this offset
                // right-aligns them. Example: a 60 px icon and a 420 px popup (140 dp at density
                // 3) give 60 - 420 - 8 = -368, leaving the popup's right edge 8 px left of the
                // icon's.
                int wbG = vWidth - mPhoneWidth - 8;
                mPopupWindow.showAsDropDown(v, wbG, 0);
            }
        });
        return frameLayout;
    }

    /**
     * 选择窗口
     * @return
     */
    private PopupWindow getSelectWindow() {
        View view = getLayoutInflater().inflate(R.layout.map_select_window_layout, null);
        ListView list = view.findViewById(R.id.map_select_list);
        navigationUtil = new NavigationUtil(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        PopupWindow popupwindow = new PopupWindow(view, dip2px(140), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable is set together with setOutsideTouchable so that a touch outside
        // the popup can dismiss it.
        popupwindow.setBackgroundDrawable(new ColorDrawable());
        popupwindow.setOutsideTouchable(true);
        return popupwindow;
    }
    /**
     * Reads mapAppBeenList directly and inflates a fresh row each time, without reusing
     * convertView.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mapAppBeenList.size();
        }
        @Override
        public MapAppBean getItem(int position) {
            return mapAppBeenList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.map_select_info_layout, null);
            ImageView mNavigationIcon = view.findViewById(R.id.map_icon);
            TextView mNavigationName = view.findViewById(R.id.title_map);
            View divider = view.findViewById(R.id.map_devider);
            MapAppBean mapAppBean = mapAppBeenList.get(position);
            int drawable = mapAppBean.drawable;
            mNavigationIcon.setImageResource(drawable);
            mNavigationName.setText(mapAppBean.name);
            // The last row gets a transparent divider, so no line is drawn under the final entry.
            if (position == mapAppBeenList.size() - 1) {
                divider.setBackgroundResource(R.color.common_transparent);
            }
            return view;
        }
    };

    private boolean isDestroy = false;

    /**
     * Only GetLocation replies tagged with this screen's caller name are processed, so location
     * replies requested by other screens are ignored.
     */
    public void onEventMainThread(EventBusModel eventbus) {
        if (eventbus.flag.equals(C.message.getSuccessFlag("GetLocation")) && eventbus.caller.equals("BaiduNavigationActivity.getDeviceLocation")) {
            PackageModel mPM = eventbus.getData();
            if (eventbus.getCode() == 0) {
                if (!mPM.isNullRecord) {
                    DeviceLocation lbs = (DeviceLocation) mPM.getData();
                    if (lbs.lat != null && lbs.lng != null) {
                        // The raw position is kept in vLatlng for the external apps, while
                        // guidance gets the gpsConversion result.
                        vLatlng = new MyLatLng(lbs.latitudeAsDouble(), lbs.longitudeAsDouble());
                        MyLatLng convertedLatlng = vLatlng.gpsConversion(vLatlng);
                        // An exact double match with the current destination returns early, so
                        // guidance is not replanned for a device that has not moved.
                        if (mEndLatlng != null && mEndLatlng.latitude == convertedLatlng.latitude && mEndLatlng.longitude == convertedLatlng.longitude) {
                            return;
                        }
                        mEndLatlng = convertedLatlng;
                        LogUtil.e("lun", "********************* 更新线路 ***********************");
                        // BNRoutePlanNode takes longitude before latitude.
                        mRouteGuideManager.resetEndNodeInNavi(new BNRoutePlanNode(mEndLatlng.longitude, mEndLatlng.latitude, null, null, 3));
                        isFirstRequest = false;
                    }
                } else {
                    // An empty record toasts only while no earlier reply has cleared
                    // isFirstRequest.
                    if (isFirstRequest) {
                        Toast.makeText(this, LanguageUtil.getInstance().getString("common_not_result"), Toast.LENGTH_SHORT).show();
                        isFirstRequest = false;
                    }
                }
            } else {
                // A non-zero code shows its RetCode message on every reply, without the
                // first-request limit.
                Toast.makeText(this, RetCode.getCodeMsg(getApplication(), eventbus.getCode()), Toast.LENGTH_SHORT).show();
            }
        } else if (eventbus.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            if (eventbus.caller.equals("BaiduNavigationActivity.getDeviceLocation")) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMap != null) {
            mMap.onResume();
        }
        mRouteGuideManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMap != null) {
            mMap.onPause();
        }
        mRouteGuideManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Set after unregistering, so a location message already being handled still skips its
        // request.
        isDestroy = true;
        if (mMap != null) {
            mMap.onDestroy();
        }
        // Removing the pending message ends the one-minute polling loop.
        mHandler.removeMessages(GET_DEVICE_LOCATION);
        mRouteGuideManager.onDestroy(false);
        LogUtil.e("MainActivity", "navi_onDestroy");
        if (mPopupWindow != null || mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        //记录百度导航页面已销毁
        SharedPre.getInstance(this).setNaviOnDestroy(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRouteGuideManager.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back presses go only to the SDK; the finish() call
        // in this class is in onNaviGuideEnd.
        mRouteGuideManager.onBackPressed(false, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 配置发生变化时，通知路顾模块
        mRouteGuideManager.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the SDK first, and only the ones it does not consume reach the default
        // handling.
        if (!mRouteGuideManager.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRouteGuideManager.onStart();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 1.33 gives
        // 26.6 + 0.5 = 27.1, so 27 rather than the truncated 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 百度地图导航监听
     */
    private IBNRouteGuideManager.OnNavigationListener mOnNavigationListener = new IBNRouteGuideManager.OnNavigationListener() {
        @Override
        public void onNaviGuideEnd() {
            finish();
        }

        @Override
        public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
            // Action type 0 quits guidance without a confirmation dialog; every other type is
            // ignored.
            if (actionType == 0) {
                mRouteGuideManager.forceQuitNaviWithoutDialog();
            }
        }
    };
    /**
     * sendKeyDownUpSync blocks until the event is handled and may not be called on the main
     * thread, hence the worker thread. The loop sends a back press for i = 1, sleeps 300 ms, sends
     * a second one for i = 2, and then posts message 11 so the map launch runs on the main thread.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mposition = position;
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 1; i < 3; i++) {
                    if (i == 2) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    if (i == 2) {
                        mHandler.sendEmptyMessage(11);
                    }
                }
            }

        }).start();
    }
    // 打开其他地图
    private void openOtherMap(int code) {
        // Dispatches on the drawable resource id of the chosen MapAppBean, so each entry's icon
        // decides which app opens; ids that match no case do nothing.
        switch (code) {
            case R.drawable.baidu_map_icon:
                if (vLatlng != null && vLatlng.mLatLng != null) {
                    // Baidu Map receives the gpsConversion result, longitude first.
                    MyLatLng latlng = vLatlng.gpsConversion(vLatlng);
                    navigationUtil.goToBaiduMapNavigation(latlng.mLatLng.longitude, latlng.mLatLng.latitude);
                }
                break;
            case R.drawable.gaode_map_icon:
                if (vLatlng != null && vLatlng.mLatLng != null) {
                    // Amap receives the raw, unconverted coordinates, latitude first, turned into
                    // strings by concatenation.
                    navigationUtil.goToGaodeMapNavigation(vLatlng.mLatLng.latitude + "", vLatlng.mLatLng.longitude + "");
                }
                break;
            case R.drawable.tencent_map_icon:
                if (vLatlng != null && vLatlng.mLatLng != null) {
                    MyLatLng startLatlng = GlobalData.getLatLng();
                    MyLatLng endLatlng = vLatlng.gpsConversion(vLatlng);
                    // The Tencent end point goes through gpsConversion and then convertBaiduToHX,
                    // and the start point is the user's position from GlobalData.
                    endLatlng = vLatlng.convertBaiduToHX(endLatlng);
                    navigationUtil.goToTenXunMapNavigation(startLatlng.mLatLng.latitude, startLatlng.mLatLng.longitude, endLatlng.mLatLng.latitude, endLatlng.mLatLng.longitude);
                }
                break;
            case R.drawable.navigation_google_map_icon:
                // Google Maps receives the raw, unconverted coordinates.
                navigationUtil.goToGoogleMapNavigation(vLatlng.mLatLng.latitude, vLatlng.mLatLng.longitude);
                break;
            default:
                break;
        }
    }
}
