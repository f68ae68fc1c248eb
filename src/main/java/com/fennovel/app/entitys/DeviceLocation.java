/*
 * Holds the latest position report for a device: status, string coordinates, GPS speed and
 * heading, ACC state, idle time, address, position source, and a list of Track points. The helpers
 * convert the strings into a heading, a map point, a display speed and a readable idle duration.
 * Localized words come from LanguageUtil, and parse failures fall back to 0 for coordinates and
 * heading.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.MyLatLng;

import java.util.List;

/**
 * 设备位置
 */

public class DeviceLocation {
    public String status = "";

    public String lat;
    public String lng;

    public String gpsSpeed = "";

    public String direction = "0";

    public String gpsNum = "0";

    public String plateNum;

    public String speedType = "3";

    // 1 正常 2 较快

    public String accFlag = "";

    public String lastTime;

    public String idelTiem;

    public String addres;

    public String acc;

    public String icon;

    public String locDesc = "";
    public String time;

    public String imei;
    /**
     * 位置来源 0:GPS方式， 2:WIFI方式，1:LBS方式，3:socket补传，4:LBS(保密：高速)，
     */
    public String posType = "";

    /**
     * Track points for this report; no method here reads them.
     */
    public List<Track> gpsPoint;

    /**
     * A null, empty or non-integer direction gives heading 0.
     */
    public int getDirection() {
        try {
            return Integer.valueOf(direction);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null or non-numeric lat becomes 0 through the catch.
     */
    public double latitudeAsDouble() {
        double ret = 0;
        try {
            ret = Double.parseDouble(lat);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    public double longitudeAsDouble() {
        double ret = 0;
        try {
            ret = Double.parseDouble(lng);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns null unless both coordinates parse to non-zero values.
     */
    public MyLatLng getMyLatLng() {
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) {
            return null;
        }
        return new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }

    /**
     * Same rules as the other speed formatters, but reading gpsSpeed. Under status "2" with
     * speedType "0", an empty or negative gpsSpeed shows "0km/h" and "42.5" shows "42.5km/h". Any
     * other status shows "0km/h" for speedType "0" and the common_no text otherwise.
     */
    public String getSpeed() {
        String speedInfo = "";
        if (status.equalsIgnoreCase("2")) {
            if (speedType.equals("0")) {
                if (gpsSpeed.isEmpty() || Double.parseDouble(gpsSpeed) < 0) {
                    speedInfo = "0km/h";
                } else {
                    speedInfo = gpsSpeed + "km/h";
                }
            } else {
                switch (speedType) {
                    case "1":
                        speedInfo = LanguageUtil.getInstance().getString("common_normal");
                        break;
                    case "2":
                        speedInfo = LanguageUtil.getInstance().getString("common_faster");
                        break;
                    case "3":
                        speedInfo = LanguageUtil.getInstance().getString("common_no");
                        break;
                }
            }
            return speedInfo;
        } else if (status.equalsIgnoreCase("1")) {
            if (speedType.equals("0")) {
                speedInfo = "0km/h";
            } else {
                speedInfo = LanguageUtil.getInstance().getString("common_no");
            }
        } else {
            if (speedType.equals("0")) {
                speedInfo = "0km/h";
            } else {
                speedInfo = LanguageUtil.getInstance().getString("common_no");
            }
        }
        return speedInfo;
    }

    /**
     * Converts milliseconds to the largest whole unit with integer division: 5400000 gives "1"
     * plus the hour word, and 172800000 gives "2" plus the day word. Null, empty, "null", or a
     * value of one minute or less give "".
     */
    public String getIdelTiem() {
        String time = "";
        if (idelTiem != null && !idelTiem.isEmpty() && !idelTiem.equals("null")) {
            long setTime = Long.parseLong(idelTiem);
            if (setTime > 86400000) {
                time = setTime / 86400000 + LanguageUtil.getInstance().getString("command_day");
            } else if (86400000 > setTime && setTime > 3600000) {
                time = setTime / 3600000 + LanguageUtil.getInstance().getString("command_hour");
            } else if (3600000 > setTime && setTime > 60000) {
                time = setTime / 60000 + LanguageUtil.getInstance().getString("command_minute");
            }
        }
        return time;
    }
}
