/*
 * Moves the map camera for the app's map wrapper. One method centres the view on an info window
 * drawn above a marker by shifting the target in screen pixels. The other fits a list of points
 * into view through the Baidu bounds API.
 */
package com.fennovel.app.common;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyProjection;

import java.util.List;

/**
 * 地图镜头
 */
public class MapUtil {

    /**
     * 把镜头移到 latLng 处标记上方的信息窗中心（信息窗在高 markerHeight 的标记之上）
     */
    public static void moveMapWindowCenter(Map map, MyLatLng latLng, View infoWindow, int markerHeight) {
        if (map == null || map.isNull() || latLng == null) {
            return;
        }
        MyProjection projection = map.getProjection();
        // Without a native projection the pixel offset cannot be converted back to a coordinate,
        // so the camera centres on the marker point instead.
        if (projection.mProjection == null) {
            map.animateCamera(new MyCameraUpdate().newLatLng(latLng));
            return;
        }
        int windowHeight = 0;
        if (infoWindow != null) {
            windowHeight = infoWindow.getHeight();
            // A window that has not been laid out yet reports height 0, so it is measured without
            // limits to get its natural height.
            if (windowHeight == 0) {
                infoWindow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                windowHeight = infoWindow.getMeasuredHeight();
            }
        }
        Point point = projection.toScreenLocation(latLng);
        // Screen y grows downward, so subtracting moves the target up. For a 60 px marker and a
        // 200 px window, the centre goes 60 + 100 = 160 px above the marker point.
        point.y -= markerHeight + windowHeight / 2;
        map.animateCamera(new MyCameraUpdate().newLatLng(projection.fromScreenLocation(point)));
    }

    /**
     * 让所有点都在视野内；animate 为 true 时以动画移动镜头
     */
    public static void setLatLngBounds(List<MyLatLng> points, Map map, boolean animate) {
        if (points == null || points.isEmpty() || map == null || map.isNull()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MyLatLng point : points) {
            builder.include(point.mLatLng);
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        if (animate) {
            map.getMainMap().animateMapStatus(update);
        } else {
            // Animation goes through getMainMap(), while the instant move uses the wrapper's
            // moveCamera.
            map.moveCamera(update);
        }
    }
}
