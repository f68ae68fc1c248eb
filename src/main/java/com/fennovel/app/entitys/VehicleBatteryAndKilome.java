/*
 * Holds a vehicle's battery and total-mileage readings along with the device IMEI and status.
 * Standby time, mileage and charge are Strings, so any numeric parsing is left to the reader. All
 * fields are public; batterySetFlag and resetStatus can be reached only as fields, while the
 * others also have getters and setters.
 */
package com.fennovel.app.entitys;

/**
 * 车辆电池信息和总里程
 *
 */
public class VehicleBatteryAndKilome {
    public String btWaitTime;//电池待机时长
    public String kilometre;//总里程
    public String electricity;//电量
    public String imei;//终端Imei
    /**
     * Both int fields stay 0 unless they are assigned directly.
     */
    public int batterySetFlag;//电池类型
    public int resetStatus;//是否成功
    public String status;//设备状态
    public String vehicleDeviceStatus;//设备状态值


    public String getBtWaitTime() {
        return btWaitTime;
    }

    public void setBtWaitTime(String btWaitTime) {
        this.btWaitTime = btWaitTime;
    }

    public String getKilometre() {
        return kilometre;
    }

    public String getVehicleDeviceStatus() {
        return vehicleDeviceStatus;
    }

    public void setVehicleDeviceStatus(String vehicleDeviceStatus) {
        this.vehicleDeviceStatus = vehicleDeviceStatus;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setKilometre(String kilometre) {
        this.kilometre = kilometre;
    }

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

}
