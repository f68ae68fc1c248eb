/*
 * Each method builds a deep-link URI for one map app and passes it to open(). open() pins the
 * intent to that app's package so no other handler can take it. If that app is missing, the
 * failure is logged and the call returns without showing anything.
 */
package com.fennovel.app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开第三方地图导航到终点
 */
public class NavigationUtil {

    private final Context mContext;

    public NavigationUtil(Context context) {
        mContext = context;
    }

    /** 百度地图（百度坐标，注意参数顺序：经度在前） */
    public void goToBaiduMapNavigation(double longitude, double latitude) {
        // The URI expects latitude before longitude, so the two arguments are written in the
        // reverse of their parameter order. The destination label is URI-encoded.
        open("baidumap://map/direction?destination=latlng:" + latitude + "," + longitude
                + "|name:" + Uri.encode("终点") + "&coord_type=bd09ll&mode=riding&src=" + mContext.getPackageName(),
                "com.baidu.BaiduMap");
    }

    /** 高德地图（GPS 原始坐标，由高德纠偏） */
    public void goToGaodeMapNavigation(String lat, String lng) {
        // Coordinates are inserted as the caller's strings, unchanged and unencoded.
        open("androidamap://navi?sourceApplication=" + mContext.getPackageName()
                + "&lat=" + lat + "&lon=" + lng + "&dev=1&style=2", "com.autonavi.minimap");
    }

    /** 谷歌地图 */
    public void goToGoogleMapNavigation(double lat, double lng) {
        open("google.navigation:q=" + lat + "," + lng, "com.google.android.apps.maps");
    }

    /** 腾讯地图（火星坐标），起点为手机位置 */
    public void goToTenXunMapNavigation(double startLat, double startLng, double endLat, double endLng) {
        open("qqmap://map/routeplan?type=drive&from=" + Uri.encode("我的位置") + "&fromcoord=" + startLat + "," + startLng
                + "&to=" + Uri.encode("终点") + "&tocoord=" + endLat + "," + endLng
                + "&referer=" + mContext.getPackageName(), "com.tencent.map");
    }

    private void open(String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        // NEW_TASK is required when mContext is not an Activity, where startActivity would
        // otherwise throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
