/*
 * Wraps a Baidu map Polyline so callers can change its points, z-index and visibility using
 * MyLatLng; each point is unwrapped to the SDK LatLng before the call is forwarded.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

//代理类 PolyLine用于 画线
public class MyPolyline {
    Polyline mPolyline;

    /**
     * This leaves mPolyline null, so every method below throws NullPointerException unless the
     * package-private field is assigned.
     */
    public MyPolyline() {
    }

    public MyPolyline(Polyline polyline) {
        this.mPolyline = polyline;
    }

    public void remove() {
        mPolyline.remove();
    }

    public void setPoints(List<MyLatLng> points) {
        List<LatLng> latLngs = new ArrayList<>();
        for (MyLatLng point : points) {
            latLngs.add(point.mLatLng);
        }
        mPolyline.setPoints(latLngs);
    }

    /**
     * Replaces the line's points with a one-element list that holds only this position.
     */
    public void setPoints(MyLatLng points) {
        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(points.mLatLng);
        mPolyline.setPoints(latLngs);
    }

    public void setZIndex(int zIndex) {
        mPolyline.setZIndex(zIndex);
    }

    public boolean isVisible() {
        return mPolyline.isVisible();
    }

    public void setVisible(boolean visible) {
        mPolyline.setVisible(visible);
    }
}
