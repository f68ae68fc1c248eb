/*
 * A plain serializable record of one battery option: a type code and display name, numeric
 * capacitance, electricity, kilometre and voltage values, an id, and a selection flag, each read
 * and written through a getter and setter pair with no checks.
 */
package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * Serializable so instances can be passed in Intent extras or Bundles; every field is a primitive
 * or a String, so all of it serializes.
 */
public class BatterySetting implements Serializable {
    private String batteryType;

    private int capacitance;

    private int electricity;

    private int id;

    private int kilometre;

    private String typeName;

    private int voltage;

    /**
     * Nothing here sets it, so it starts false; its accessors isSelected and setSelected make the
     * bean property name selected.
     */
    private boolean isSelected;

    public String getBatteryType() {
        return this.batteryType;
    }

    public void setBatteryType(String batteryType) {
        this.batteryType = batteryType;
    }

    public int getCapacitance() {
        return this.capacitance;
    }

    public void setCapacitance(int capacitance) {
        this.capacitance = capacitance;
    }

    public int getElectricity() {
        return this.electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKilometre() {
        return this.kilometre;
    }

    public void setKilometre(int kilometre) {
        this.kilometre = kilometre;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getVoltage() {
        return this.voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
