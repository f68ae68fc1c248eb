/*
 * Holds one battery setting record: the battery type and its type name, an id, and integer
 * capacitance, electricity, kilometre and voltage values. Only plain getters and setters are
 * shown. No value is checked or converted, so numbers arrive and leave exactly as set, and an
 * unset int field reads as 0.
 */
package com.fennovel.app.entitys;

public class BatterySettingV2 {
    private String batteryType;
    private int capacitance;
    private int electricity;
    private int id;
    private int kilometre;
    private String typeName;
    private int voltage;

    public String getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(String batteryType) {
        this.batteryType = batteryType;
    }

    public int getCapacitance() {
        return capacitance;
    }

    public void setCapacitance(int capacitance) {
        this.capacitance = capacitance;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKilometre() {
        return kilometre;
    }

    public void setKilometre(int kilometre) {
        this.kilometre = kilometre;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }
}
