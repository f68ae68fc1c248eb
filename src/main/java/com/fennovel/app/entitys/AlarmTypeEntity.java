/*
 * One alarm type in the filter list; only alarmConfig has a setter, so toggling the choice changes
 * that field while alarmType and value stay as received.
 */
package com.fennovel.app.entitys;

/**
 * 报警类型筛选（GetAlarmType）：alarmConfig 为 "1" 表示选中
 */
public class AlarmTypeEntity {

    private String alarmType;
    private String alarmConfig;
    private String value;

    public String getValue() {
        return value;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getAlarmConfig() {
        return alarmConfig;
    }

    public void setAlarmConfig(String alarmConfig) {
        this.alarmConfig = alarmConfig;
    }
}
