// Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change, applied by BaiduMap to its
// current status and view size.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
    }

    /** The new camera, before BaiduMap clamps its zoom. */
    MapStatus apply(MapStatus current, int width, int height) {
        LatLng newTarget = current.target;
        float newZoom = current.zoom;
        if (bounds != null && bounds.northeast != null) {
            newTarget = bounds.getCenter();
            if (width > 0 && height > 0) {
                newZoom = Projection.zoomToFit(bounds, width, height);
            }
        }
        if (target != null) {
            newTarget = target;
        }
        if (!Float.isNaN(zoom)) {
            newZoom = zoom;
        }
        return new MapStatus(newTarget, newZoom + zoomBy);
    }
}
