/*
 * Represents one track point: speed, heading, coordinates, times, duration and position source. It
 * turns these into a map point, a display speed and a flag for one position type. Localized texts
 * come from LanguageUtil.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.MyLatLng;

/**
 * 具体位置
 */

public class Track {
    /**
     * -1 marks an unknown speed, which getSpeed shows as the common_no text.
     */
    public double gpsSpeed = -1; //速度
    public String gpsTime = "";
    public String posType = "";
    public String startTime;
    public String endTime;
    public String durSecond;
    public String speedType = "0"; // 0是车1是电瓶车
    public int direction;
    public double lat;
    public double lng;
    public int enabledFlag;
    public String addr = "";

    /**
     * Returns null when either coordinate is 0.
     */
    public MyLatLng myLatLng() {
        if (lat == 0 || lng == 0) return null;
        return new MyLatLng(lat, lng);
    }

    /**
     * For speedType "0", a negative speed shows common_no and any other speed is formatted with
     * the item_distance_text pattern, for example 36.0. Types "1" to "3" map to fixed texts, and
     * any other type gives "".
     */
    public String getSpeed() {
        String s = "";
        if (speedType.equals("0")) {
            s = gpsSpeed < 0 ? LanguageUtil.getInstance().getString("common_no") : String.format(LanguageUtil.getInstance().getString("item_distance_text"), gpsSpeed);
        } else {
            switch (speedType) {
                case "1":
                    s = LanguageUtil.getInstance().getString("common_normal");
                    break;
                case "2":
                    s = LanguageUtil.getInstance().getString("common_faster");
                    break;
                case "3":
                    s = LanguageUtil.getInstance().getString("common_no");
                    break;
            }
        }
        return s;
    }

    /**
     * True only when posType parses as the number 4, so both "4" and "4.0" qualify; an empty
     * posType gives false.
     */
    public boolean getPosMethod() {
        boolean method = false;
        if (!TextUtils.isEmpty(posType)) {
            float posMethod = Float.parseFloat(posType);
            method = posMethod == 4f;
        }
        return method;
    }
}
