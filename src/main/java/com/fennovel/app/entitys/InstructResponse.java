/*
 * Wraps the vehicle status string from a command reply; compare it as text.
 */
package com.fennovel.app.entitys;

/**
 * 指令结果：vehicleStatus "1" 已启动，"2" 已上锁，"3" 已解锁
 */
public class InstructResponse {

    private String vehicleStatus;

    public String getVehicleStatus() {
        return vehicleStatus;
    }
}
