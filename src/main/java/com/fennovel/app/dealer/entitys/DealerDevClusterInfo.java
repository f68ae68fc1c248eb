/*
 * Holds one map cluster of a dealer's devices: a city name, coordinates kept as strings, a device
 * count, a level, and a map position and marker that callers attach. The two parsing helpers turn
 * the string coordinates into doubles, and getMyLatLng builds a position from them or returns
 * null.
 */
package com.fennovel.app.dealer.entitys;

import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

/**
 * 外销商设备聚合信息
 */

public class DealerDevClusterInfo {

    //城市名称
    private String cityName;
    //经纬度
    public String lng;
    public String lat;
    //设备数量
    private int deviceCount;
    //标记级别
    private int level;

    public MyLatLng latLng;
    public MyMarker marker;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Any parse failure, including a null string (NullPointerException is caught here), yields 0,
     * so "abc" and null both read as 0.0.
     */
    public double latitudeAsDouble(){
        double lat;
        try{
            lat = Double.parseDouble(this.lat);
        }catch (Exception e){
            lat = 0;
        }
        return lat;
    }

    public double longitudeAsDouble(){
        double lng;
        try{
            lng = Double.parseDouble(this.lng);
        }catch (Exception e){
            lng = 0;
        }
        return lng;
    }

    public MyLatLng getMyLatLng(){
        // Zero on either axis counts as missing, so lat "0" or an unparsable lng returns null, and
        // a real point on the equator or prime meridian is dropped too.
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0){
            return null;
        }
        return new MyLatLng(latitudeAsDouble(),longitudeAsDouble());
    }


}
