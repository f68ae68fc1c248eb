/*
 * Read-only loss-report record holding its id, status code, vehicle name and creation time, all
 * kept as strings and not parsed here.
 */
package com.fennovel.app.yunche.entity;

/**
 * 挂失记录：lossStatus "1" 为挂失中
 */
public class ReportResponse {

    private String id;
    private String lossStatus;
    private String vehicleName;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getLossStatus() {
        return lossStatus;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
