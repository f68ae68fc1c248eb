/*
 * One vehicle in the alarm filter; id and vehicleName are read-only, and setSetFlag flips the
 * selection, e.g. from "0" to "1".
 */
package com.fennovel.app.entitys;

/**
 * 报警车辆筛选（GetVehicleType）：setFlag 为 "1" 表示选中
 */
public class FilterVehicleInfo {

    private String id;
    private String vehicleName;
    private String setFlag;

    public String getId() {
        return id;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getSetFlag() {
        return setFlag;
    }

    public void setSetFlag(String setFlag) {
        this.setFlag = setFlag;
    }
}
