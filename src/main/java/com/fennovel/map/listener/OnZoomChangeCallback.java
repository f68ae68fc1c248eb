/*
 * Notice of a zoom change. ClusterManager calls it after reclustering at the new zoom.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MapChange;

//缩放级别改变的回调（由 ClusterManager 在处理地图状态改变时发出）
public interface OnZoomChangeCallback {
    void zoomCallBack(MapChange mapChange);
}
