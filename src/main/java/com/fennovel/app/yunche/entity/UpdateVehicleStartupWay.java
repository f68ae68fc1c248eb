/*
 * Read-only result of a change of start-up way: the device IMEI, the new startupType and the
 * Bluetooth status, all as strings.
 */
package com.fennovel.app.yunche.entity;

/**
 * 修改启动方式的结果（update_VehicleStartupWay）：bluetoothStatus "1" 为蓝牙开启
 */
public class UpdateVehicleStartupWay {

    private String imei;
    private String startupType;
    private String bluetoothStatus;

    public String getImei() {
        return imei;
    }

    public String getStartupType() {
        return startupType;
    }

    public String getBluetoothStatus() {
        return bluetoothStatus;
    }
}
