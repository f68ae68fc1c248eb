package com.fennovel.app.yunche.entity;

/**
 * 首页控制按钮：cmd 为指令内容，icon 为图标资源，mcType 为设备型号
 */
public class CmdBean {

    public String name;
    public int icon;
    public String cmd;
    public String mcType;
    public String startupType;
    public boolean itemClickable;
}
