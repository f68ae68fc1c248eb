/*
 * One command record with every field a public string; being Serializable, a list of them fits in
 * an Intent extra.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 指令记录：isExecute "0" 失败、"1" 成功、"3" 待发送、"4" 已取消；isOffLine "1" 为离线发送；status 由客户端填写
 */
public class QueryInstructionLogResult implements Serializable {

    public String id;
    public String codeName;
    public String receiveDevice;
    public String sendTime;
    public String isOffLine;
    public String isExecute;
    public String status;
}
