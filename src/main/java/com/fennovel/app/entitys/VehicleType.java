/*
 * One vehicle kind: a display name and its kind value, both read-only through getters.
 */
package com.fennovel.app.entitys;

/**
 * 车辆类型（QueryVehicleType）：vehicleKindValue 为 "ELECTRIC_BIKE" / "MOTORBIKE"
 */
public class VehicleType {

    private String vehicleKindName;
    private String vehicleKindValue;

    public String getVehicleKindName() {
        return vehicleKindName;
    }

    public String getVehicleKindValue() {
        return vehicleKindValue;
    }
}
