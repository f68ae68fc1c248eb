/*
 * Snapshot of a MapStatus taken in the constructor. The zoom is copied, and the centre LatLng is
 * the same object.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;

//地图状态：缩放级别和中心点
public class MapChange {
    public float zoom;
    public LatLng target;

    public MapChange(MapStatus status) {
        zoom = status.zoom;
        target = status.target;
    }
}
