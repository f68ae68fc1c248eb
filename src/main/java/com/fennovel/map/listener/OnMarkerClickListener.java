/*
 * Handles a marker tap. ClusterManager returns false for markers it did not draw.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyMarker;

//点击 marker 的回调
public interface OnMarkerClickListener {
    boolean onMarkerClick(MyMarker marker);
}
