// Stand-in for the Baidu map SDK's CoordinateConverter. The stand-in map, location, geocoder and
// panorama all work in one datum, so converting keeps the coordinates as they are.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS,
        COMMON
    }

    private LatLng mCoord;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    /** Null when no coordinate was given. */
    public LatLng convert() {
        return mCoord == null ? null : new LatLng(mCoord.latitude, mCoord.longitude);
    }
}
