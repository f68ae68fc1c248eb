package com.fennovel.app.entitys;

/**
 * 车辆故障条目（GetFailureList 的 failureList 元素）
 */
public class FailureList {
    public String failureName;
    public String failureTime;
}
