/*
 * A vibration-sensitivity option with three text fields readable only through getters; nothing
 * here assigns them, so an instance that was never filled returns null from each.
 */
package com.fennovel.app.yunche.entity;

/**
 * 震动灵敏度（GetSensorInstructionInfo）：vehicleSensorFlag 非空为当前选中的档位
 */
public class VibrateSetting {

    private String sensorName;
    private String sensorValue;
    private String vehicleSensorFlag;

    public String getSensorName() {
        return sensorName;
    }

    public String getSensorValue() {
        return sensorValue;
    }

    public String getVehicleSensorFlag() {
        return vehicleSensorFlag;
    }
}
