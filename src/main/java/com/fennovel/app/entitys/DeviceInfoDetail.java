/*
 * Holds the full information record for one device: status and ACC state, location and location
 * time, mileage, battery, SIM and flow data, vehicle and driver details, and activation state.
 * Unlike the other device classes, lat, lng and totalKm are doubles here, so no parsing step is
 * needed. Most string fields default to "" rather than null.
 */
package com.fennovel.app.entitys;

/**
 * 设备详情
 */
public class DeviceInfoDetail {
    /**
     * 1在线，0离线，2静止
     */
    public String status = "";

    /**
     * 静止的语言
     */
    public String statusStr;

    /**
     * 最后一次心跳包时间
     */
    public String hbTime;

    /**
     * 最后一次定位时间:LBS或者GPS的时间
     */
    public String locationTime;

    public String powerValue;

    public String electQuantity;
    /**
     * 当前acc状态，1 开启，0 关闭
     */
    public String acc;

    /**
     * 0离线  1在线  2静止  3行驶  4停车
     */
    public String accStatus;

    /**
     * 当前acc状态，1 开启，0 关闭
     */
    public String accFlag;

    /**
     * 位置纬度
     */
    public double lat;
    /**
     * 位置经度
     */
    public double lng;

    /**综合里程*/
    public double totalKm;

    /**
     * 车辆名称
     */
    public String vehicleName = "";

    /**
     * 设备名称
     */
    public String deviceName;
    public String imei = "";
    public String address = "";

    public String electricity = "";
    public String kilometre = "";

    public String simStatus = "";

    public String remainderFlow = "";

    public String icon = "";

    public String allIcon = "";

    public String vehicleNumber;

    public String driverName;

    public String speed = "";
    public String expiration = "";
    public String plateNum = "";

    public String sim = "";
    public String driverPhone = "";

    public String locDesc = "";
    /**
     * Defaults to "3", the speedType that the other speed formatters render as the common_no text.
     */
    public String speedType = "3";

    /**
     * Both default to "0", which the Device class documents as activated and not expired.
     */
    public String activationFlag = "0";
    public String expireFlag = "0";

    public String surplusTime;

    //单位 毫秒

    public String idelTiem = "0";

    public String mcType = "";
    public String iccid  = "";

    public String powerStatus = "";

    public String vehicleTypeName = "";

    public String gpsTime = "";

    public String vehicleColor = "";

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }
}
