/*
 * Fills the straight segment between two track points with evenly spaced intermediate points.
 */
package com.fennovel.app.common;

import com.fennovel.map.MyLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹平滑移动
 */
public class MoveSpeed {

    /**
     * from 与 to 之间按约 distance（度）的间隔插入的点（不含两端），都标上轨迹点序号 index
     */
    public static List<MyLatLng> calcContinuityPoint(MyLatLng from, MyLatLng to, double distance, int index) {
        List<MyLatLng> points = new ArrayList<>();
        double dLat = to.latitude - from.latitude;
        double dLng = to.longitude - from.longitude;
        // steps is the straight-line length in degrees divided by distance, then truncated.
        // Example: length 0.0035 with distance 0.001 gives 3 steps and points at 1/3 and 2/3.
        // Fewer than 2 steps gives an empty list.
        int steps = (int) (Math.sqrt(dLat * dLat + dLng * dLng) / distance);
        for (int i = 1; i < steps; i++) {
            MyLatLng point = new MyLatLng(from.latitude + dLat * i / steps, from.longitude + dLng * i / steps);
            points.add(point.setTrackIndex(index));
        }
        return points;
    }
}
