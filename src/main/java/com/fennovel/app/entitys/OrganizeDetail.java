/*
 * One device under an organization: its IMEI and display name, both public strings.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 组织下的设备
 */
public class OrganizeDetail implements Serializable {

    public String imei;
    public String deviceName;
}
