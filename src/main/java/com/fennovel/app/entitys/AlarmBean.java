/*
 * Carries a device IMEI and device name for an alarm.
 */
package com.fennovel.app.entitys;

public class AlarmBean {
	public String imei;
	public String devName;
}
