/*
 * Two public string fields, the startup type and the Bluetooth status, with no parsing or checks.
 */
package com.fennovel.app.entitys;

/**
 * 车辆启动方式（getVehicle_StartupWay）：bluetoothStatus "1" 为蓝牙开启
 */
public class AutoSetting {

    public String startupType;
    public String bluetoothStatus;
}
