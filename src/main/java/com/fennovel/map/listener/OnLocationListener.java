/*
 * Receives one location fix: its coordinates and an address, which is "" when there is none.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyLatLng;

//手机定位结果的回调
public interface OnLocationListener {
    void onLocationResult(MyLatLng latLng, String address);
}
