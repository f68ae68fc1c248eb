/*
 * Wraps the failure entries in one list, which is null until assigned.
 */
package com.fennovel.app.entitys;

import java.util.ArrayList;

/**
 * 车辆故障列表（GetFailureList）
 */
public class FailureListData {

    public ArrayList<FailureList> failureList;
}
