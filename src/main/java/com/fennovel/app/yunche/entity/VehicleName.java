/*
 * Read-only vehicle profile with identity (imei, name, image address), appearance (kind, colour,
 * brand, plate), driver details, and purchase and insurance data. There is a getter for each of
 * the thirteen fields and no setters.
 */
package com.fennovel.app.yunche.entity;

/**
 * 车辆资料（GetVehicleInfoByImei）
 */
public class VehicleName {

    private String imei;
    private String vehicleName;
    private String vehicleImageUrl;
    private String vehicleKindValue;
    private String vehicleColor;
    private String brandName;
    private String plateNum;
    private String driverName;
    private String driverPhone;
    private String driverIdCard;
    /**
     * Dates are plain strings; nothing here parses or checks their format.
     */
    private String buyDate;
    private String insuranceNum;
    private String insuranceDate;

    public String getImei() {
        return imei;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleImageUrl() {
        return vehicleImageUrl;
    }

    public String getVehicleKindValue() {
        return vehicleKindValue;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getDriverIdCard() {
        return driverIdCard;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getInsuranceNum() {
        return insuranceNum;
    }

    public String getInsuranceDate() {
        return insuranceDate;
    }
}
