/*
 * One vehicle the user has shared with someone; every field is a private string with only a
 * getter, so instances are read-only once filled.
 */
package com.fennovel.app.entitys;

/**
 * 已分享的车辆（GetShareCarList）：phone 为被分享人手机号
 */
public class ShareVehDetailBean {

    private String imei;
    private String phone;
    /**
     * plateNum and deviceType are kept as text with no check on their format.
     */
    private String plateNum;
    private String deviceType;
    private String vehicleName;
    private String vehicleImageUrl;

    public String getImei() {
        return imei;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleImageUrl() {
        return vehicleImageUrl;
    }
}
