package com.fennovel.app.entitys;

/**
 * 通知设置（GetConfigure）：sound / shock 为 "0" 表示关闭
 */
public class Configure {

    public String sound;
    public String shock;
}
