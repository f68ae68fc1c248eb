/*
 * Wraps one battery type name, readable only through getBatteryType.
 */
package com.fennovel.app.entitys;

/**
 * 电池类型（ListBatteryTypes）
 */
public class BatteryTypes {

    private String batteryType;

    public String getBatteryType() {
        return batteryType;
    }
}
