/*
 * Shows a street-level panorama for a coordinate passed in the intent extra "DeviceLocation" and
 * closes the screen with a toast when none is available. onCreate sets up the Map wrapper on the
 * injected PanoramaView, registers this activity as its ready callback and shows a progress
 * dialog. On each resume, the coordinate is converted, checked for panorama data, and then either
 * shown or the activity finishes. isPause, set in onPause and cleared in onResume, keeps load
 * errors raised while paused from closing the activity.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;

import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.fennovel.app.R;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_panorama)
public class PanoramaActivity extends BaseActivity implements OnPanoramaReadyCallback {

    MyLatLng myLatLng;
    private DeviceLocation mDeviceLocation;

    @ViewInject(R.id.panorama_view)
    PanoramaView mPanoramaView;

    private Map mMap;
    private PanoramaRequest mPanoramaRequest;
    private boolean isPause = false;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(
                getString(R.string.common_title_panorama));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMap = new Map();
        // Passes the saved state through to the panorama setup.
        mMap.initPanorama(this, mPanoramaView, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);
        // The dialog is closed in onResume, whether or not a panorama is found.
        showProgressDialog("正在打开街景");
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Read as a MyLatLng under this key; if the extra is absent it stays null, and
        // showPanorama then finishes the activity.
        myLatLng = getIntent().getParcelableExtra("DeviceLocation");
    }

    /**
     * 展示街景
     */
    private void showPanorama() {
        if (myLatLng != null) {
            // The looked-up and displayed coordinate is the converted one, not the raw extra.
            MyLatLng newLocation = myLatLng.gpsConversion(myLatLng);
            boolean isSuc = mMap.isHavePanorama(newLocation);
            if (isSuc) {
                mPanoramaView.setVisibility(View.VISIBLE);
                // Longitude is passed before latitude.
                mMap.showPanorama(newLocation.longitude, newLocation.latitude);
            } else {
                noPanoramaAndFinish();
            }
        } else {
            noPanoramaAndFinish();
        }
    }

    /**
     * 没有街景数据，关闭页面
     */
    private void noPanoramaAndFinish() {
        mPanoramaView.setVisibility(View.GONE);
        showToast(mLanguageUtil.getString("no_fullview"));
        finish();
    }

    @Override
    public void onLoadPanoramaEnd(String s) {

    }

    @Override
    public void onLoadPanoramaError(String msgStr) {
        // Errors that arrive while paused are ignored, so the activity finishes only from the
        // foreground.
        if (!isPause) {
            showToast(mLanguageUtil.getString("no_fullview"));
            finish();
        }
    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so the availability check and display run again when the user
        // returns to the screen.
        showPanorama();
        closeProgressDialog();
        isPause = false;
        if (mPanoramaView != null) {
            mPanoramaView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (mPanoramaView != null) {
            mPanoramaView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMap != null) {
            // Clears the callback first, so this activity is no longer registered with the map
            // when the view is destroyed.
            mMap.setOnPanoramaReadyCallback(null);
        }
        if (mPanoramaView != null) {
            mPanoramaView.destroy();
        }
        super.onDestroy();
    }
}
