/*
 * Converts between MyLatLng positions and screen pixels through a Baidu Projection that must first
 * be assigned to the public field.
 */
package com.fennovel.map;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

public class MyProjection {

    public Projection mProjection;

    /**
     * 将经纬度转化成屏幕坐标
     */
    public Point toScreenLocation(MyLatLng point) {
        // There is no null check here, so an unset projection throws.
        return mProjection.toScreenLocation(point.mLatLng);
    }

    /**
     * 将屏幕坐标 转化成 经纬度坐标
     */
    public MyLatLng fromScreenLocation(Point point) {
        // Returns null when no projection has been set.
        if (null != mProjection) {
            LatLng latLng = mProjection.fromScreenLocation(point);
            return new MyLatLng(latLng.latitude, latLng.longitude);
        }
        return null;

    }
}
