/*
 * Fills Baidu MarkerOptions and also keeps the MyLatLng and MyBitmapDescriptor it was given. A
 * null position or icon becomes null in the Baidu options.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.MarkerOptions;

//代理类 marker 参数
public class MyMarkerOptions {
    MarkerOptions mMarkerOptions = new MarkerOptions();
    MyLatLng mPosition;
    MyBitmapDescriptor mIcon; //强引用，调用方可能只持有弱引用

    public MyMarkerOptions position(MyLatLng position) {
        mPosition = position;
        mMarkerOptions.position(position == null ? null : position.mLatLng);
        return this;
    }

    public MyMarkerOptions icon(MyBitmapDescriptor icon) {
        mIcon = icon;
        mMarkerOptions.icon(icon == null ? null : icon.mBitmapDescriptor);
        return this;
    }
}
