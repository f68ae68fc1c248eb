package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID. Java derives one from the class shape, so
 * changing fields breaks reading instances written with the old shape.
 */
public class VehicleBean implements Serializable {
    /**
     * Integer, not int, so this can be null. Unboxing it to int then throws.
     */
    public Integer usageState;// 车辆使用状态
    public String imei;// 车辆IMEI
    public String icon;// 车辆图标
    public String mcType;// 设备型号
    public String plateNum;// 车牌号
    public String vehicleName;// 车辆名称
    public String vehicleType;// 车类型
    public String brandName;// 车品牌
    public String vehicleImageUrl;// 车图像路径
    public String startupType;// 车启动方式
    public Integer shareStatus;// 分享状态
    public String status;// 设备状态
    public String activationFlag;
    public String mac;//mac地址
    public String vehicleKindValue;//车辆类别
    public String deviceName;//车辆设备名称
    public String vehicleDeviceStatus;// 车辆设备状态

    /**
     * Starts false and is set independently of usageState.
     */
    public boolean isUsing = false;// 车辆当前使用状态


}
