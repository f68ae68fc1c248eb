// Stand-in for the Baidu panorama SDK's BaiduPanoData: what street view there is at a point.
package com.baidu.lbsapi.model;

public class BaiduPanoData {

    private final boolean mHasStreetPano;

    public BaiduPanoData(boolean hasStreetPano) {
        mHasStreetPano = hasStreetPano;
    }

    public boolean hasStreetPano() {
        return mHasStreetPano;
    }
}
