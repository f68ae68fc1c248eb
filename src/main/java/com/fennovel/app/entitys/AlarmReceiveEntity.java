/*
 * Only alarmConfig has both a getter and a setter; alarmType and value are read-only, and flag can
 * be set but has no getter.
 */
package com.fennovel.app.entitys;

/**
 * 报警接收设置（GetAppSet）：alarmConfig / flag 为 "1" 开启、"0" 关闭，value 为报警类型名称
 */
public class AlarmReceiveEntity {

    private String alarmType;
    private String alarmConfig;
    private String flag;
    private String value;

    public String getAlarmType() {
        return alarmType;
    }

    public String getAlarmConfig() {
        return alarmConfig;
    }

    public void setAlarmConfig(String alarmConfig) {
        this.alarmConfig = alarmConfig;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getValue() {
        return value;
    }
}
