/*
 * Called once the map has loaded and has been laid out.
 */
package com.fennovel.map.listener;

//地图加载完成（已布局）的回调
public interface OnMapLoadedCallback {
    void onMapLoaded();
}
