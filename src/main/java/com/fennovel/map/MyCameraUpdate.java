/*
 * Both builders overwrite this object's target and Baidu update and return this, so only the last
 * call counts. Map.animateCamera(update, zoom) reads mTarget, and the other camera methods read
 * mMapStatusUpdate. A null point leaves both null, and Map then does nothing.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

//代理类 地图视角变化，newLatLng/newLatLngZoom 的结果保存在本对象中
public class MyCameraUpdate {
    MapStatusUpdate mMapStatusUpdate;
    MyLatLng mTarget;

    public MyCameraUpdate newLatLng(MyLatLng latLng) {
        mTarget = latLng;
        mMapStatusUpdate = latLng == null ? null : MapStatusUpdateFactory.newLatLng(latLng.mLatLng);
        return this;
    }

    public MyCameraUpdate newLatLngZoom(MyLatLng latLng, float zoom) {
        mTarget = latLng;
        mMapStatusUpdate = latLng == null ? null : MapStatusUpdateFactory.newLatLngZoom(latLng.mLatLng, zoom);
        return this;
    }
}
