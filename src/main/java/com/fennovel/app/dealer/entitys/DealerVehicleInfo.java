/*
 * Pairs a device count with a list of DealerVehicleBean entries; the count is set separately and
 * is never derived from the list size.
 */
package com.fennovel.app.dealer.entitys;

import java.util.List;

public class DealerVehicleInfo {
    private int deviceCount;
    private List<DealerVehicleBean> deviceList;

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public List<DealerVehicleBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DealerVehicleBean> deviceList) {
        this.deviceList = deviceList;
    }
}
