/*
 * One track point: time as text, speed and coordinates as numbers.
 */
package com.fennovel.app.entitys;

/**
 * 行程明细条目（QueryTrackDetailPage）
 */
public class TrackDetails {
    public String gpsTime;
    public double gpsSpeed;
    public double lat;
    public double lng;
}
