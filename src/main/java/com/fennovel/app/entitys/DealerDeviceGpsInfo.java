package com.fennovel.app.entitys;

import com.fennovel.map.MyLatLng;
import com.google.gson.annotations.SerializedName;

/**
 * 经销商地图上的车辆点（QueryAllDevicePoint / QueryVehiclePoints）：i 为 imei，a 为纬度，n 为经度，
 * s 为状态（0 离线，1 静止，其他为行驶）。
 * The pref "all_dealer_device" is also written with DealerVehicleBean lists and read back as this
 * class, so the long names (imei, lat, lng, status) are accepted as alternates.
 */
public class DealerDeviceGpsInfo {

    @SerializedName(value = "i", alternate = {"imei"})
    public String i;
    @SerializedName(value = "a", alternate = {"lat"})
    public String a;
    @SerializedName(value = "n", alternate = {"lng"})
    public String n;
    @SerializedName(value = "s", alternate = {"status"})
    public int s;

    /**
     * Null or unparsable a gives 0.
     */
    public double latitudeAsDouble() {
        try {
            return Double.parseDouble(a);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null or unparsable n gives 0.
     */
    public double longitudeAsDouble() {
        try {
            return Double.parseDouble(n);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null when either coordinate is 0 (missing or unparsable).
     */
    public MyLatLng getMyLatLng() {
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) {
            return null;
        }
        return new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }
}
