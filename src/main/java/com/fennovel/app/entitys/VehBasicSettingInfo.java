/*
 * Plain holder for a vehicle's basic settings: a remaining-flow amount as a double, a type name,
 * and a sensor flag kept as a String. Each field has an unchecked getter and setter.
 */
package com.fennovel.app.entitys;

public class VehBasicSettingInfo {
    private double remainderFlow;// 剩余流量
    private String typeName;// 类型名称
    private String vehicleSensorFlag;

    public double getRemainderFlow() {
        return remainderFlow;
    }

    public void setRemainderFlow(double remainderFlow) {
        this.remainderFlow = remainderFlow;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getVehicleSensorFlag() {
        return vehicleSensorFlag;
    }

    public void setVehicleSensorFlag(String vehicleSensorFlag) {
        this.vehicleSensorFlag = vehicleSensorFlag;
    }
}
