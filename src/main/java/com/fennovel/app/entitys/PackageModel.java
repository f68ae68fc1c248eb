package com.fennovel.app.entitys;

/**
 * 接口返回的数据包 {"code":0,"msg":"...","data":...}；isNullRecord 由 EventBusModel.getData() 设置，
 * data 为空对象、空数组或空串时为 true
 */
public class PackageModel<T> {

    public int code;
    public String msg;
    public T data;
    public boolean isNullRecord;

    public T getData() {
        return data;
    }
}
