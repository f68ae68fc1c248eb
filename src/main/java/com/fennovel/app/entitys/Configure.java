package com.fennovel.app.entitys;

/**
 * 通知设置（GetConfigure）：sound / shock 为 "0" 表示关闭；notDisturb 为 "0" 表示开启免打扰，时段 startTime 至 endTime（"HH:00"）
 */
public class Configure {

    public String sound;
    public String shock;
    public String notDisturb;
    public String startTime;
    public String endTime;
}
