/*
 * A point that can be grouped: its map position and its single-marker icon.
 */
package com.fennovel.map.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

//可聚合的点：位置和单独显示时的图标
public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
