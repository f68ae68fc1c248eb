// Stand-in for the Baidu map SDK's Projection: a Web-Mercator mapping between lat/lng and pixels of
// the map view. The world is 256 * 2^zoom pixels wide and the camera target sits at the view centre,
// so toScreenLocation and fromScreenLocation are inverse of each other (to the pixel).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class Projection {

    private static final double MAX_LAT = 85.05112878;

    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = mMap.getMapStatus();
        double size = worldSize(status.zoom);
        double x = (mercatorX(latLng.longitude) - mercatorX(status.target.longitude)) * size + mMap.getWidth() / 2.0;
        double y = (mercatorY(latLng.latitude) - mercatorY(status.target.latitude)) * size + mMap.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = mMap.getMapStatus();
        double size = worldSize(status.zoom);
        double x = mercatorX(status.target.longitude) + (point.x - mMap.getWidth() / 2.0) / size;
        double y = mercatorY(status.target.latitude) + (point.y - mMap.getHeight() / 2.0) / size;
        return new LatLng(latitude(y), x * 360 - 180);
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** 0 at longitude -180, 1 at +180. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0 at the north edge of the Mercator world, 1 at the south edge. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return 90 - 360 * Math.atan(Math.exp((mercatorY - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    /** The largest zoom at which the bounds fit into a view of this size (unclamped). */
    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double dx = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        double dy = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double span = Math.max(dx * 256 / width, dy * 256 / height);
        if (span <= 0) {
            return Float.MAX_VALUE;
        }
        return (float) (Math.log(1 / span) / Math.log(2));
    }
}
