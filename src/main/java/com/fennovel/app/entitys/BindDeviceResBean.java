/*
 * Carries the IMEI, MAC and mcType returned after binding a device.
 */
package com.fennovel.app.entitys;

public class BindDeviceResBean {
    public String imei;
    public String mac;
    public String mcType;
}
