/*
 * A group of items: its anchor position, its members and their count.
 */
package com.fennovel.map.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

//一组在屏幕上相互靠近的点
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
