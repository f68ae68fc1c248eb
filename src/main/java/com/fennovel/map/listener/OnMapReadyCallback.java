/*
 * Called once the map has been created.
 */
package com.fennovel.map.listener;

//地图创建完成的回调
public interface OnMapReadyCallback {
    void onMapReady();
}
