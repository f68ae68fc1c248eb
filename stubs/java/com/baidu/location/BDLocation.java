// Stand-in for the Baidu location SDK's BDLocation: one location fix with its address and city
// (made from the coordinates, see StandInPlaces).
package com.baidu.location;

import com.baidu.mapapi.StandInPlaces;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;

    BDLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddrStr() {
        return StandInPlaces.address(mLatitude, mLongitude);
    }

    /** The nearby listed city, or null. */
    public String getCity() {
        StandInPlaces.City city = StandInPlaces.nearestCity(mLatitude, mLongitude);
        return city == null ? null : city.name;
    }
}
