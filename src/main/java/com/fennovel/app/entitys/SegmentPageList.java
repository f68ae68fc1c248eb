/*
 * One row of the paged trip history: the numbers and coordinates are read-only, and only the two
 * address fields have setters, so client code can replace those texts.
 */
package com.fennovel.app.entitys;

/**
 * 历史行程（GetSegmentPageList）：distance 单位米，runTimeSecond 单位秒，statrAddr 为起点地址
 */
public class SegmentPageList {

    private String startTime;
    private long runTimeSecond;
    /**
     * Unlike Segment, distance is a primitive long here, so it reads 0 rather than null when
     * absent, e.g. 1500 means 1.5 km.
     */
    private long distance;
    private double avgSpeed;
    private String statrAddr;
    private String endAddr;
    /**
     * Coordinates stay strings, with getters only.
     */
    private String startLat;
    private String startLng;
    private String endLat;
    private String endLng;

    public String getStartTime() {
        return startTime;
    }

    public long getRunTimeSecond() {
        return runTimeSecond;
    }

    public long getDistance() {
        return distance;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public String getStatrAddr() {
        return statrAddr;
    }

    public void setStatrAddr(String statrAddr) {
        this.statrAddr = statrAddr;
    }

    public String getEndAddr() {
        return endAddr;
    }

    public void setEndAddr(String endAddr) {
        this.endAddr = endAddr;
    }

    public String getStartLat() {
        return startLat;
    }

    public String getStartLng() {
        return startLng;
    }

    public String getEndLat() {
        return endLat;
    }

    public String getEndLng() {
        return endLng;
    }
}
