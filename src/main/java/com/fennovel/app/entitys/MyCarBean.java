/*
 * One of the user's vehicles: the server fields are read-only through getters, and only the
 * selected flag can be changed.
 */
package com.fennovel.app.entitys;

/**
 * 我的车辆条目；status 0 为离线，selected 只在客户端使用
 */
public class MyCarBean {

    private String imei;
    private String vehicleName;
    private String brandName;
    private String deviceType;
    private String vehicleKindValue;
    private int status;
    /**
     * selected starts false for each new object and changes only through setSelected.
     */
    private boolean selected;

    public String getImei() {
        return imei;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getVehicleKindValue() {
        return vehicleKindValue;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
