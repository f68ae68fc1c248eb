/*
 * Holds one trip segment with its times, speed, distance, run time and start and end points, plus
 * an address the client fills in; nearly every field has a getter and setter so code can fill or
 * adjust a segment after it is built.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 一段行程（SegmentByDay 的 segment 元素）：时间为 "yyyy-MM-dd HH:mm:ss"，distance 单位米，
 * avgSpeed 单位 km/h，runTimeSecond 单位秒；formatStatrAddr 为客户端解析出的起点地址
 */
public class Segment implements Serializable {

    /**
     * These four are public even though three also have accessors; startAddr has none, so it is
     * only reached directly.
     */
    public String startTime;
    public String endTime;
    public String startAddr;
    public double avgSpeed;
    /**
     * distance is a boxed Double, so it is null until set and unboxing it then throws
     * NullPointerException.
     */
    private Double distance;
    /**
     * runTimeSecond has a getter but no setter, so nothing in this class changes it from whatever
     * was filled in, 0 by default.
     */
    private long runTimeSecond;
    private String imei;
    private String startLat;
    private String startLng;
    private String endLat;
    private String endLng;
    private String endAddr;
    /**
     * Kept apart from startAddr, so a client-resolved address never overwrites the server's text.
     */
    private String formatStatrAddr;

    public Segment() {
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public long getRunTimeSecond() {
        return runTimeSecond;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLng() {
        return startLng;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLng() {
        return endLng;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }

    public String getEndAddr() {
        return endAddr;
    }

    public void setEndAddr(String endAddr) {
        this.endAddr = endAddr;
    }

    public String getFormatStatrAddr() {
        return formatStatrAddr;
    }

    public void setFormatStatrAddr(String formatStatrAddr) {
        this.formatStatrAddr = formatStatrAddr;
    }
}
