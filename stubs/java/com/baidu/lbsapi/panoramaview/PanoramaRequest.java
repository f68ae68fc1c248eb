// Stand-in for the Baidu panorama SDK's PanoramaRequest: asks whether there is street view at a
// point. The stand-in has street view near the listed cities (see StandInPlaces) and nowhere else.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.mapapi.StandInPlaces;

public class PanoramaRequest {

    private static PanoramaRequest sInstance;

    private PanoramaRequest() {
    }

    public static synchronized PanoramaRequest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PanoramaRequest();
        }
        return sInstance;
    }

    public BaiduPanoData getPanoramaInfoByLatLon(double longitude, double latitude) {
        return new BaiduPanoData(StandInPlaces.nearestCity(latitude, longitude) != null);
    }
}
