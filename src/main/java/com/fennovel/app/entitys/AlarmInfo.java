/*
 * Describes one alarm record, with device, car, location, status and push details, plus an
 * isSelect flag for selection in lists.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import java.io.Serializable;

public class AlarmInfo implements Serializable {
	public boolean isSelect;
	public String id;
	public String imei;
	public String carName;
	public String carNo;
	public String devName;
	public String lat;
	public String lng;
	public String addr;
	public String status;
	public String statusName = "";
	public String account;
	public String pushTime;
	public String mcType;
	public String alarmType;
	public String typeName;

	public AlarmInfo() {
		imei = "";
	}

	/**
	 * Joins the car name and number with a hyphen, skipping empty parts: "Van" and "A1" give
	 * "Van-A1", only "A1" gives "-A1", and neither gives "".
	 */
	public String getCarOwner(){
		String owner = "";
		if (!TextUtils.isEmpty(carName)){
			owner = carName;
		}
		if (!TextUtils.isEmpty(carNo)){
			owner = owner + "-" + carNo;
		}
		return owner;
	}
}
