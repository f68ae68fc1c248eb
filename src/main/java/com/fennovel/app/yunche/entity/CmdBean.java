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
    /** 只有上锁、解锁按启动方式置灰时设为 false，其余按钮都可点 */
    public boolean itemClickable = true;
}
