package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 推送消息：type 为 "ad"（clickUrl 为广告地址）、"cancleVehicleShare" 或报警
 */
public class NotifiPushModel implements Serializable {

    public String type;
    public String imei;
    public String clickUrl;
}
