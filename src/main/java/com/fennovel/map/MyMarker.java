/*
 * Wraps a Baidu map Marker and keeps a MyLatLng of its position in step with it. The other calls
 * pass straight through to the wrapped marker.
 */
package com.fennovel.map;

import android.os.Bundle;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

//代理类 marker
public class MyMarker {
    public Marker mMarker;
    public MyLatLng mMyLatLng; //marker 的位置

    public MyMarker(Marker marker) {
        mMarker = marker;
        LatLng position = marker.getPosition();
        // mMyLatLng is set only here and in setPosition.
        mMyLatLng = new MyLatLng(position.latitude, position.longitude);
    }

    public void setExtraInfo(Bundle extraInfo) {
        mMarker.setExtraInfo(extraInfo);
    }

    public Bundle getExtraInfo() {
        return mMarker.getExtraInfo();
    }

    public void setPosition(MyLatLng position) {
        // The cached MyLatLng is updated together with the marker, so both report the same point.
        mMyLatLng = position;
        mMarker.setPosition(position.mLatLng);
    }

    public void setRotation(int rotation) {
        mMarker.setRotate(rotation);
    }

    public void setIcon(MyBitmapDescriptor icon) {
        mMarker.setIcon(icon.mBitmapDescriptor);
    }

    /**
     * 百度地图的信息窗口由 Map.showWindowInfo 显示，这里无需再做什么
     */
    public void showInfoWindow() {
    }

    public void remove() {
        mMarker.remove();
    }
}
