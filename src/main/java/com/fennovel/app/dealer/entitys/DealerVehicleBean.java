/*
 * Carries one dealer vehicle as the server sends it, with coordinates kept as text; the two parse
 * methods turn lat and lng into numbers, and getMyLatLng builds a map point from them only when
 * both are nonzero.
 */
package com.fennovel.app.dealer.entitys;

import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

import java.io.Serializable;

/**
 * 经销商车辆（QueryCompanyVehicleList 的 deviceList 元素）：status 0 离线，1 静止，-1 不可用，
 * 其他为行驶。latLng 和 marker 是客户端地图对象，不参与序列化。
 */
public class DealerVehicleBean implements Serializable {

    public String imei;
    public String driverName;
    public String icon;
    public int status;
    public String lat;
    public String lng;
    public String speed;
    public String tripFlag;
    private String gpsTime;
    public transient MyLatLng latLng;
    public transient MyMarker marker;

    public String getImei() {
        return imei;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getIcon() {
        return icon;
    }

    public int getStatus() {
        return status;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    /**
     * Null or unparsable lat gives 0.
     */
    public double latitudeAsDouble() {
        try {
            // Double.parseDouble throws for null as well as for text such as "" or "abc", and
            // catching Exception maps every such case to 0.
            return Double.parseDouble(lat);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null or unparsable lng gives 0.
     */
    public double longitudeAsDouble() {
        try {
            return Double.parseDouble(lng);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null when either coordinate is 0 (missing or unparsable).
     */
    public MyLatLng getMyLatLng() {
        // A true 0 is dropped too, e.g. lat "0" with lng "120.5" gives null; when both pass, each
        // string is parsed again below.
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) {
            return null;
        }
        return new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }
}
