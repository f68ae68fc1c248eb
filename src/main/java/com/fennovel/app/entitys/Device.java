/*
 * Models one tracked device as a list entry, with identity, car and driver details, feature flags,
 * activation and expiry state, and position. Coordinates and heading arrive as strings. The helper
 * methods parse them leniently, so bad input becomes 0 rather than an exception, and getMyLatLng
 * builds a map point from the parsed pair. The display getters fall back through several name
 * fields so that some label is returned when fields are missing.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

import java.io.Serializable;

public class Device implements Serializable {
    public MyMarker marker;
    public String lat;
    public String lng;
    public int id;
    public String sim;
    public String icon;
    public String hbTime;
    public String vehicleName;
    public String carOwnerAndPlateNumber;
    public String carOwnerNameCarPlateNumber;
    public String deviceName;
    public MyLatLng latLng;
    public boolean rvcFlag;
    public boolean videoFlag;
    public boolean cameraFlag;
    public boolean photoFlag;
    public boolean rmonFlag;
    public String driverName;
    public String consoleFlag = "";
    public String startupType;
    public String plateNum;
    public String mac;
    public String status;
    public String tripFlag = "";
    public String orgName;
    public String time;
    public String imei;
    //电池数据
    public String vehicleDeviceStatus;
    private String brandName;
    public String longTimeRecordFlag;
    public String vehicleKindValue;
    /**
     * Selection state, read and written only through isSelected and setSelected.
     */
    private boolean isSelected;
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
     * 设备激活状态 0 激活 1 未激活
     */
    public int usageState = 0;
    /**
     * 产品激活有效期剩余天数
     */
    public String activeNum = "0";
    /**0 是车1是电瓶车*/
    public String speedType = "0";
    public String mcType = "";
    public String posType = "";
    public String isSetTime = "";
    /**
     * 等价于btCarModel，产品按键特征，标识设备属于通过什么特征码来计算的设备
     */
    public int bitmap = 0;
    /**
     * 是否在正常使用
     */
    public boolean isUsing = false;
    /**
     * 方向
     */
    public String direction = "0";
    /**
     * 激活指令是否带上用户账号 0是不带 1是带
     */
    public String account = "";

    public String recordFlag = "0";

    public String locDesc = "";

    /**租赁设备状态 1 未绑用户 2有绑用户*/
    public String isBind = "0";

    /***
     * 关机状态
     */
    public String shutDownStatus = "NORMAL";

    public int shareStatus;

    /**
     * 是否支持OBD协议 0:设备不支持OBD协议。1:设备支持OBD协议。
     */
    public String isOBDflag = "0";

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * Parses direction as an integer heading; a null, empty or non-integer value such as "12.5"
     * gives 0.
     */
    public int getDirection() {
        try {
            return Integer.valueOf(direction);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Double.parseDouble throws on a null or non-numeric lat, and the catch turns either case into
     * 0.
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

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    /**
     * Returns null when either parsed coordinate is 0, which covers unset or unreadable strings;
     * for example lat "22.5" with lng "" gives null.
     */
    public MyLatLng getMyLatLng() {
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) {
            return null;
        }
        return new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }

    /**
     * Only a null name falls back to the IMEI; an empty deviceName is returned as it is.
     */
    public String getDeviceName() {
        if (deviceName == null) {
            return imei;
        }
        return deviceName;
    }

    /**
     * Takes the first non-empty value in the order carOwnerNameCarPlateNumber,
     * carOwnerAndPlateNumber, imei; deviceName is returned even if null or empty.
     */
    public String getCarOwnerAndPlateNumber() {
        if(!TextUtils.isEmpty(carOwnerNameCarPlateNumber)){
            return carOwnerNameCarPlateNumber;
        }else if(!TextUtils.isEmpty(carOwnerAndPlateNumber)){
            return carOwnerAndPlateNumber;
        }else if(!TextUtils.isEmpty(imei)){
            return imei;
        }else {
            return deviceName;
        }

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public int getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }
}
