/*
 * Holds the detail record for one device, with status, GPS and heartbeat times, ACC state, speed,
 * coordinates, feature flags, activation and battery fields. getSpeed turns status, speedType and
 * speed into a display string, using localized texts from LanguageUtil for the non-numeric cases.
 * The coordinate helpers parse the string lat and lng, with 0 for anything unreadable, and
 * getMyLatLng builds a map point only when both values are non-zero. getCarOwnerNameCarPlateNumber
 * picks a label from several name fields.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.MyLatLng;

/**
 * 设备详情
 */

public class DeviceDetail {
    public String gpsNum;
    /**
     * 设备当前gps时间
     */
    public String gpsTime;
    /**
     * 当前acc状态，1 开启，0 关闭
     */
    public String accFlag;
    /**
     * 当前acc状态，1 开启，0 关闭
     */
    public String acc;
    /**
     * 最后一次心跳包时间
     */
    public String hbTime;
    /**
     * 已静止时长
     */
    public String idelTiem;
    public String status;
    /**
     * 当前车速
     */
    public String speed = "";
    /**
     * 位置纬度
     */
    public String lat;
    public String lng;
    public MyLatLng latLng;
    /**
     * 车辆名称
     */
    public String vehicleName;
    public String imei;
    public String driverName;
    /**
     * 视频 实时监控和回放
     */
    public boolean videoFlag;
    public boolean rvcFlag;
    /**
     * 拍照
     */
    public boolean photoFlag;
    /**
     * 双向对讲
     */
    public boolean cameraFlag;
    /**
     * 电话
     */
    public boolean rmonFlag;

    public String  carOwnerNameCarPlateNumber;
    public String deviceName;
    public String powerStatus = "";
    public String consoleFlag;

    /***
     * 恢复出厂设置
     */
    public String isSetTime = "";
    /*行驶记录*/
    public String tripFlag = "";
    /**
     * 记录仪
     */
    public String recordFlag;
    /**
     * 速度计量方式 ，0为 具体速度，1 正常速度 2 较快速度 3 无
     */
    public String speedType = "3";
    public String posType = "";
    /**
     * 对应服务器返回字段activationFlag
     *
     * 设备激活状态 0 激活 1 未激活
     */
    public String activationFlag = "0";
    /**
     * 对应服务器返回字段 expireFlag
     *
     * 当前激活的SIM卡或设备过期 0 不过期1过期
     */
    public String expireFlag = "0";
    /**
     * 电池电量
     */
    public String electQuantity = "";
    public int electricity = 0;
    public String surplusTime;
    /**
     * 产品类别:
     * 1	单模GPS模样
     * 2	多模GPS模块（集成LBS和WIFI）
     */
    public String mcType = "";
    public String isOBDflag = "";

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    /**
     * Only status "2" can show a measured speed. Any other status gives "0km/h" when speedType is
     * "0" and the common_no text otherwise. Under status "2", speedType "1", "2" and "3" map to
     * the common_normal, common_faster and common_no texts, and any other speedType leaves the
     * result "". The status and speedType fields are dereferenced directly.
     */
    public String getSpeed() {
        String speedInfo = "";
        if (status.equalsIgnoreCase("2")) {
            // For speedType "0", an empty, negative or unreadable speed shows "0km/h"; "35" shows
            // "35km/h".
            if (speedType.equals("0")) {
                if (speed.isEmpty() || isNegativeOrUnreadable(speed)) {
                    if (speedType.equals("0")) {
                        speedInfo = "0km/h";
                    } else {
                        speedInfo = LanguageUtil.getInstance().getString("common_no");
                    }
                } else {
                    speedInfo = speed + "km/h";
                }
            } else {
                switch (speedType) {
                    case "1":
                        speedInfo = LanguageUtil.getInstance().getString("common_normal");
                        break;
                    case "2":
                        speedInfo = LanguageUtil.getInstance().getString("common_faster");
                        break;
                    case "3":
                        speedInfo = LanguageUtil.getInstance().getString("common_no");
                        break;
                }
            }
            return speedInfo;
        } else if (status.equalsIgnoreCase("1")) {
            if (speedType.equals("0")) {
                speedInfo = "0km/h";
            } else {
                speedInfo = LanguageUtil.getInstance().getString("common_no");
            }
        } else {
            if (speedType.equals("0")) {
                speedInfo = "0km/h";
            } else {
                speedInfo = LanguageUtil.getInstance().getString("common_no");
            }
        }
        return speedInfo;
    }

    /**
     * Treats any value Double.parseDouble rejects as unreadable, so "abc" gives true, "-3" gives
     * true and "12.0" gives false.
     */
    private static boolean isNegativeOrUnreadable(String value) {
        try {
            return Double.parseDouble(value) < 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Uses carOwnerNameCarPlateNumber when it is non-empty, otherwise the IMEI when it is
     * non-empty, otherwise deviceName as it is.
     */
    public String getCarOwnerNameCarPlateNumber() {
        String ownerNameCarPlateNumden = "";
        if(!TextUtils.isEmpty(carOwnerNameCarPlateNumber)){
            ownerNameCarPlateNumden = carOwnerNameCarPlateNumber;
        }else if(!TextUtils.isEmpty(imei)){
            ownerNameCarPlateNumden = imei;
        }else {
            ownerNameCarPlateNumden = deviceName;
        }
        return ownerNameCarPlateNumden;
    }

    /**
     * A null or non-numeric lat makes parseDouble throw, and the catch returns 0.
     */
    public double latitudeAsDouble() {
        double ret = 0;
        try {
            ret = Double.parseDouble(lat);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    public double longitudeAsDouble() {
        double ret = 0;
        try {
            ret = Double.parseDouble(lng);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns null when either coordinate parses to 0 or fails to parse, so a device with no valid
     * fix gives no map point.
     */
    public MyLatLng getMyLatLng() {
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) {
            return null;
        }
        return new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }
}
